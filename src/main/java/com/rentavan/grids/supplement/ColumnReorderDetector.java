package com.rentavan.grids.supplement;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavan.grids.core.GridRecyclerView;

/**
 * Turns item drag callbacks into column reorder events. It holds the column where the current drag
 * started and the last index reported, so it tracks one drag at a time.
 */
public final class ColumnReorderDetector implements ItemDragDetector.OnItemDragListener {

  private final ObserverList<OnColumnReorderListener> listeners = new ObserverList<>();
  private DropIndexResolver columnIndexResolver = new HorizontalDropResolver();
  /**
   * Set only by onItemStartDrag; later drag and release events report against it.
   */
  private int dragStartColumn;
  /**
   * Starts equal to dragStartColumn, so no change event fires until the resolved index leaves the
   * starting column.
   */
  private int lastColumnIndex;

  /**
   * Register a {@link OnColumnReorderListener} to be notified of new column reorder events.
   *
   * @param listener the {@link OnColumnReorderListener} to add.
   */
  public void addOnColumnReorderListener(OnColumnReorderListener listener) {
    // Rejecting null here means the forEachItem loops never call a null listener.
    if (listener == null) {
      throw new IllegalArgumentException("Cannot add a null " +
          OnColumnReorderListener.class.getSimpleName());
    }
    listeners.add(listener);
  }

  /////////////////////////////////////
  // OnItemDragListener implementation
  /////////////////////////////////////

  @Override
  public void onItemDrag(ItemDragDetector detector,
                         float motionEventX,
                         float motionEventY,
                         final GridRecyclerView recyclerView) {
    // Only register a drag if the user has dragged onto a valid column.
    final int itemPosition = detector.getItemPosition(recyclerView, motionEventX, motionEventY);
    if (itemPosition == RecyclerView.NO_POSITION) {
      return;
    }

    // Determine the index of the column being dragged over.
    final View itemView =
        recyclerView.findViewHolderForAdapterPosition(itemPosition).itemView;
    final int columnIndex = recyclerView.getColumnIndexForPosition(itemPosition);
    // The resolver may return an index other than the column under the pointer. It uses the
    // pointer's place within the item view and the column the drag started from.
    final int resolvedIndex =
        columnIndexResolver.resolveDropIndex(itemView, motionEventX, dragStartColumn, columnIndex);
    // Skips repeated move events over the same index, so listeners get one onColumnIndexChanged
    // per crossing.
    if (resolvedIndex == lastColumnIndex) {
      // The user is dragging over the same index.
      return;
    }

    // Inform listeners that the drag is hovering over a different column index.
    listeners.forEachItem(new ObserverList.Consumer<OnColumnReorderListener>() {
      @Override
      public void accept(OnColumnReorderListener listener) {
        // Reads lastColumnIndex before the assignment below, so listeners get both the old and the
        // new index. Moving the assignment above the loop would make them equal.
        listener.onColumnIndexChanged(
            dragStartColumn, lastColumnIndex, resolvedIndex, recyclerView);
      }
    });

    // Update the column index record.
    lastColumnIndex = resolvedIndex;
  }

  @Override
  public void onItemReleaseDrag(ItemDragDetector detector,
                                float motionEventX,
                                float motionEventY,
                                final GridRecyclerView recyclerView) {
    // The user may have lifted their finger outside of a valid column. If so, cancel the
    // column reorder.
    final int itemPosition = detector.getItemPosition(recyclerView, motionEventX, motionEventY);
    // A release outside any column reports a cancel, not an end, and listeners get no final index.
    if (itemPosition == RecyclerView.NO_POSITION) {
      // Inform listeners that the drag motion has been cancelled.
      listeners.forEachItem(new ObserverList.Consumer<OnColumnReorderListener>() {
        @Override
        public void accept(OnColumnReorderListener listener) {
          listener.onColumnReorderCancelled(dragStartColumn, recyclerView);
        }
      });
      return;
    }

    // Determine the index of the column being dragged over - this will be the index to reorder to.
    final View itemView =
        recyclerView.findViewHolderForAdapterPosition(itemPosition).itemView;
    final int columnIndex = recyclerView.getColumnIndexForPosition(itemPosition);
    // This resolves the index the same way as during the drag, so the final index agrees with the
    // last hovered index for the same pointer position.
    final int resolvedIndex =
        columnIndexResolver.resolveDropIndex(itemView, motionEventX, dragStartColumn, columnIndex);

    listeners.forEachItem(new ObserverList.Consumer<OnColumnReorderListener>() {
      @Override
      public void accept(OnColumnReorderListener listener) {
        // The fields are left unchanged here; the next onItemStartDrag overwrites both.
        listener.onColumnReorderEnded(dragStartColumn, resolvedIndex, recyclerView);
      }
    });
  }

  @Override
  public void onItemStartDrag(ItemDragDetector detector,
                              float motionEventX,
                              float motionEventY,
                              final GridRecyclerView recyclerView) {
    // Only register a drag if the user has dragged onto a valid column.
    final int itemPosition = detector.getItemPosition(recyclerView, motionEventX, motionEventY);
    // A start outside any column sends no start event and leaves both fields unchanged.
    if (itemPosition == RecyclerView.NO_POSITION) {
      return;
    }

    // Determine the column index of the view being dragged.
    dragStartColumn = recyclerView.getColumnIndexForPosition(itemPosition);
    // Reset here so the first move compares against the starting column, not the previous drag's
    // last index.
    lastColumnIndex = dragStartColumn;

    // Inform listeners that the user has initiated a column reorder.
    listeners.forEachItem(new ObserverList.Consumer<OnColumnReorderListener>() {
      @Override
      public void accept(OnColumnReorderListener listener) {
        listener.onColumnReorderStarted(dragStartColumn, recyclerView);
      }
    });
  }

  /**
   * Unregister a {@link OnColumnReorderListener} so it no longer receives new column reorder
   * events.
   *
   * @param listener the {@link OnColumnReorderListener} to remove.
   */
  public void removeOnColumnReorderListener(OnColumnReorderListener listener) {
    listeners.remove(listener);
  }

  /**
   * An interface to be notified of new column reorder events.
   */
  public interface OnColumnReorderListener {
    /**
     * Called when a column reorder drag is initiated.
     *
     * @param draggedColumnIndex the column index under which the drag was initiated.
     * @param recyclerView the {@link GridRecyclerView} holding the item view that is being
     *                     dragged.
     */
    void onColumnReorderStarted(int draggedColumnIndex, GridRecyclerView recyclerView);

    /**
     * Called when the column being dragged is now hovering over a different column index.
     *
     * @param draggedColumnIndex the column index under which the drag was initiated.
     * @param originalColumnIndex the column index that was being hovered over up until the drag
     *                            moved across a new column.
     * @param newColumnIndex the new column index being hovered over.
     * @param recyclerView the {@link GridRecyclerView} holding the item view that is being
     *                     dragged.
     */
    void onColumnIndexChanged(int draggedColumnIndex,
                              int originalColumnIndex,
                              int newColumnIndex,
                              GridRecyclerView recyclerView);

    /**
     * Called when a column index reorder has been completed.
     *
     * @param draggedColumnIndex the column index under which the drag was initiated.
     * @param newColumnIndex the final index to reorder this column to.
     * @param recyclerView the {@link GridRecyclerView} holding the item view that no longer has
     *                     anything being dragged over it.
     */
    void onColumnReorderEnded(int draggedColumnIndex,
                              int newColumnIndex,
                              GridRecyclerView recyclerView);

    /**
     * Called when a column index reorder has been cancelled.
     *
     * @param draggedColumnIndex the column index under which the drag was initiated.
     * @param recyclerView the {@link GridRecyclerView} holding the item view that no longer has
     *                     anything being dragged over it.
     */
    void onColumnReorderCancelled(int draggedColumnIndex, GridRecyclerView recyclerView);
  }
}
