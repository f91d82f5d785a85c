/*
 * Extends RecyclerView with cell-addressed selection, visibility and row-change operations,
 * converting between a flat adapter position and a column/row pair using the adapter's column and
 * row counts. Selection and hidden-item state live in a SelectionManager and an
 * ItemVisibilityTracker, whose change callbacks refresh the affected adapter position. Both sets
 * are written into and read back from a GridRecyclerViewSavedState. Sizing, minimum dimensions and
 * scroll anchoring are delegated to the ShinobiGridLayoutManager, so setAdapter and
 * setLayoutManager must be called with those concrete types before most other methods.
 */
package com.rentavan.grids.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Subclass of {@link RecyclerView} that adds in extra grid-specific functionality while keeping
 * the API consistent with the normal {@link RecyclerView} API.
 */
@SuppressLint("ViewConstructor")
public final class GridRecyclerView extends RecyclerView
    implements ShinobiGridViewAccessProvider, HasGridBehavior {

  private ShinobiGridView shinobiGridView;
  private final SelectionManager selectionManager;
  private final ItemVisibilityTracker visibilityManager;
  private ShinobiGridLayoutManager gridLayoutManager;
  private GridAdapter gridAdapter;
  private RangeChangeListener rangeChangeNotifier = new ItemRangeChangeNotifier();

  GridRecyclerView(Context context, ShinobiGridView gridView) {
    super(context);
    this.shinobiGridView = gridView;
    // Both listeners dereference gridAdapter, so a selection or visibility change before
    // setAdapter has run fails with a NullPointerException.
    selectionManager = new SelectionManager(new SelectionManager.SelectionListener() {
      @Override
      public void onSelectionChanged(int adapterPosition, boolean selected) {
        gridAdapter.notifyItemChanged(adapterPosition);
      }
    }, this);
    visibilityManager = new ItemVisibilityTracker(new ItemVisibilityTracker.VisibilityListener() {
      @Override
      public void onVisibilityChanged(int adapterPosition, boolean visible) {
        gridAdapter.notifyItemChanged(adapterPosition);
      }
    });
  }

  @Override
  public void setAdapter(Adapter adapter) {
    super.setAdapter(adapter);
    gridAdapter = (GridAdapter) adapter;
  }

  @Override
  public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
    super.setLayoutManager(layoutManager);
    gridLayoutManager = (ShinobiGridLayoutManager) layoutManager;
  }

  /**
   * A position is valid when it lies in [0, rows × columns) and there is at least one column. For
   * 3 rows of 4 columns, the valid range is 0 to 11, so 12 returns false.
   */
  private boolean isValidPosition(final int pos) {
    int totalRowCount = gridAdapter.getRowCount();
    return pos >= 0
        && pos < totalRowCount * gridAdapter.getColumnCount()
        && gridAdapter.getColumnCount() > 0;
  }

  private boolean isValidColumn(final int column) {
    return column >= 0
        && column < gridAdapter.getColumnCount();
  }

  private boolean isValidRow(final int row) {
    return row >= 0
        && row < gridAdapter.getRowCount();
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    // The superclass state is wrapped rather than replaced, so RecyclerView's own state is kept
    // alongside the selected and hidden positions.
    Parcelable savedState = super.onSaveInstanceState();
    GridRecyclerViewSavedState gridRecyclerViewState =
        new GridRecyclerViewSavedState(savedState);
    gridRecyclerViewState.selectedItemPositions = selectionManager.getSelectedItemPositions();
    gridRecyclerViewState.hiddenItemPositions = visibilityManager.getHiddenItemPositions();

    return gridRecyclerViewState;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    // State that onSaveInstanceState did not produce goes straight to the superclass without
    // touching selection or visibility.
    if (!(state instanceof GridRecyclerViewSavedState)) {
      super.onRestoreInstanceState(state);
      return;
    }

    GridRecyclerViewSavedState savedState = (GridRecyclerViewSavedState) state;
    // The superclass state is restored before the selected and hidden positions are reapplied
    // through the two managers.
    super.onRestoreInstanceState(savedState.getSuperState());

    selectionManager.selectPositions(savedState.selectedItemPositions);
    visibilityManager.hideItems(savedState.hiddenItemPositions);
  }

  @Override
  public int getPosition(final int column, final int row) {
    return isValidColumn(column) && isValidRow(row)
        ? GridMath.getPosition(row, column, gridAdapter.getColumnCount())
        : -1;
  }

  @Override
  public final void setItemVisible(final int position, final boolean visible) {
    visibilityManager.setItemVisible(position, visible);
  }

  @Override
  public final boolean isItemVisible(final int position) {
    return visibilityManager.isItemVisible(position);
  }

  @Override
  public final int[] getHiddenItemPositions() {
    return visibilityManager.getHiddenItemPositions();
  }

  @Override
  public void setItemSelected(final int position, final boolean selected) {
    if (!isValidPosition(position)) {
      GridLogger.logWarningMessage(
          "The position passed to setItemSelected() doesn't exist. This has been ignored.");
      return;
    }
    selectionManager.setItemSelected(position, selected);
  }

  @Override
  public boolean isItemSelected(final int position) {
    return selectionManager.isItemSelected(position);
  }

  @Override
  public int[] getSelectedItemPositions() {
    return selectionManager.getSelectedItemPositions();
  }

  @Override
  public int getRowIndexForPosition(final int position) {
    return isValidPosition(position) ? GridMath.getRow(position, gridAdapter.getColumnCount()) : -1;
  }

  @Override
  public int getColumnIndexForPosition(final int position) {
    return isValidPosition(position) ? GridMath.getColumn(position, gridAdapter.getColumnCount())
        : -1;
  }

  @Override
  public ShinobiGridView getShinobiGridView() {
    return shinobiGridView;
  }

  @Override
  public void getRelativeParentRect(Rect outRect) {
    outRect.set(0, 0, shinobiGridView.getWidth(), shinobiGridView.getHeight());
    final int widgetViewTop = this.getTop();
    final int widgetViewLeft = this.getLeft();
    outRect.top -= widgetViewTop;
    outRect.bottom -= widgetViewTop;
    outRect.left -= widgetViewLeft;
    outRect.right -= widgetViewLeft;
  }

  SelectionMode getItemSelectionMode() {
    return selectionManager.getSelectionMode();
  }

  void setItemSelectionMode(SelectionMode mode) {
    selectionManager.setSelectionMode(mode);
  }

  /**
   * These size accessors forward to the layout manager, so setLayoutManager must have run first.
   */
  final void setDefaultRowHeight(Integer height) {
    gridLayoutManager.setDefaultRowHeight(height);
  }

  final void setDefaultColumnWidth(Integer width) {
    gridLayoutManager.setDefaultColumnWidth(width);
  }

  final Integer getDefaultRowHeight() {
    return gridLayoutManager.getDefaultRowHeight();
  }

  final Integer getDefaultColumnWidth() {
    return gridLayoutManager.getDefaultColumnWidth();
  }

  @Override
  public void scrollToPosition(int position) {
    super.scrollToPosition(position);
  }

  @Override
  public void smoothScrollToPosition(int position) {
    super.smoothScrollToPosition(position);
  }

  /**
   * A null listener clears the layout manager's pending callback. Otherwise, the layout-complete
   * callback reports its anchor, together with this view, to the listener.
   */
  final void setColumnEventListener(final GridViewSyncListener listener) {
    if (listener == null) {
      gridLayoutManager.setPendingScroll(null);
    } else {
      gridLayoutManager.setPendingScroll(new LayoutPassListener() {
        @Override
        public void onLayoutComplete(final ScrollAnchor anchor) {
          listener.onPositionChanged(GridRecyclerView.this, anchor);
        }
      });
    }
  }

  final void setGridSpec(final ScrollAnchor anchor) {
    // Any scroll in progress is stopped before the new anchor is applied, so the running scroll
    // cannot move the view away from it afterwards.
    stopScroll();
    gridLayoutManager.updateAnchor(anchor);
    awakenScrollBars();
  }

  final void setAdapterSpec(final AdapterSpec spec) {
    gridAdapter.setAdapterSpec(spec);
  }

  final void setMinimumColumnWidth(final int minimumWidthInPixels) {
    gridLayoutManager.setMinimumColumnWidth(minimumWidthInPixels);
  }

  final void setMinimumRowHeight(final int minimumHeightInPixels) {
    gridLayoutManager.setMinimumRowHeight(minimumHeightInPixels);
  }

  final int getMinimumColumnWidth() {
    return gridLayoutManager.getMinimumColumnWidth();
  }

  final int getMinimumRowHeight() {
    return gridLayoutManager.getMinimumRowHeight();
  }

  final int getRowCount() {
    return gridAdapter.getRowCount();
  }

  @Override
  public void notifyRowRangeChanged(int startRowIndex, int rowCount) {
    // startRowIndex must lie in [0, rowCount - 1]. With 10 rows, a start of 10 is rejected, and
    // with no rows, every start index is rejected.
    if (startRowIndex < 0 || startRowIndex > getRowCount() - 1) {
      GridLogger.logWarningMessage(
          "The row relating to startRowIndex passed to notifyRowRangeChanged() doesn't exist in the "
              + "grid. This has been ignored.");
      return;
    }
    // A rowCount of zero passes this check; only negative counts are rejected.
    if (rowCount < 0) {
      GridLogger.logWarningMessage("A negative rowCount has been passed to notifyRowRangeChanged()."
          + " This has been ignored.");
      return;
    }
    // The column count here comes from the ShinobiGridView, not from the adapter that the other
    // position checks use.
    rangeChangeNotifier.notifyRangeChanged(
        this, startRowIndex, rowCount, getShinobiGridView().getColumnCount());
  }
}
