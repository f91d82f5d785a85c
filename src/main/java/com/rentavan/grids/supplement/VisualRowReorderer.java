/*
 * Drives the visual side of dragging a grid row. Raw item drag events and row-reorder events both
 * feed one drag state machine that shares a single DragEvent. When the event carries drag type 1,
 * a start point and a row index, the callback hides every cell of the row and moves the row's
 * attached cell views into a horizontal layout floating over the grid. It then slides that layout
 * vertically with each move. On end or cancel it removes the layout, restores each cell's recorded
 * visibility, notifies its own listeners and then clears the record.
 */
package com.rentavan.grids.supplement;

import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavan.grids.R;
import com.rentavan.grids.core.GridRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class VisualRowReorderer implements ItemDragDetector.OnItemDragListener, RowReorderDetector.OnRowReorderListener {

	private final DragEvent dragEvent = new DragEvent();
	/**
	 * Maps each adapter position to its visibility before the drag. hideRow fills it, clearOverlay
	 * reads it back, and it is cleared only after listeners have been told.
	 */
	private final SparseBooleanArray hiddenItems = new SparseBooleanArray();
	private final ObserverList<RowReorderDetector.OnRowReorderListener> listeners = new ObserverList<>();
	private final DragGestureStateMachine stateMachine;

	private LinearLayout dragOverlay;

	public VisualRowReorderer() {
		DragGestureStateMachine.Callback callback = new DragGestureStateMachine.Callback() {
			// Last y the overlay was moved to; set when the overlay is built and advanced on each
			// move.
			private float lastY = 0;

			@Override
			public void onItemDragStarted(DragEvent event) {
				if (isValidStart(event))
					beginDrag(event);
			}

			@Override
			public void onDrag(DragEvent event) {
				// Turns the absolute y into a step. With lastY 300 and current y 290, dy is -10
				// and the overlay moves up 10 pixels.
				float newY = event.currentPoint.y;
				float dy = newY - lastY;
				lastY += dy;
				moveOverlay(dy);
			}

			@Override
			public void onDragTypeConfirmed(DragEvent event) {
				if (isValidStart(event))
					beginDrag(event);
			}

			@Override
			public void onDragEnded(DragEvent event) {
				// The row is restored and the overlay removed before listeners hear the source and
				// target rows.
				clearOverlay(event.recyclerView);
				listeners.forEachItem(new ObserverList.Consumer<RowReorderDetector.OnRowReorderListener>() {
					@Override public void accept(RowReorderDetector.OnRowReorderListener v) {
						v.onRowReorderEnded(event.index, event.targetIndex, event.recyclerView);
					}
				});
				resetState();
			}

			@Override
			public void onDragCancelled(DragEvent event) {
				clearOverlay(event.recyclerView);
				listeners.forEachItem(new ObserverList.Consumer<RowReorderDetector.OnRowReorderListener>() {
					@Override public void accept(RowReorderDetector.OnRowReorderListener v) {
						v.onRowReorderCancelled(event.index, event.recyclerView);
					}
				});
				resetState();
			}

			// Type 1 is the value onRowReorderStarted confirms; the sentinel checks reject an
			// event whose start point or index is still unset.
			private boolean isValidStart(DragEvent event) {
				// drag type 1 is the one confirmed for row reorder
				return event.dragType == 1 && event.startPoint.x != Float.MAX_VALUE && event.startPoint.y != Float.MAX_VALUE && event.index != -1;
			}

			private void beginDrag(DragEvent event) {
				listeners.forEachItem(new ObserverList.Consumer<RowReorderDetector.OnRowReorderListener>() {
					@Override public void accept(RowReorderDetector.OnRowReorderListener v) {
						v.onRowReorderStarted(event.index, event.recyclerView);
					}
				});
				createOverlay(event.index, event.recyclerView);
				lastY = event.currentPoint.y;
			}
		};
		stateMachine = new DragGestureStateMachineImpl(callback);
	}

	private void resetState() {
		// Only the visibility record is cleared here; clearOverlay has already dropped the
		// floating layout.
		hiddenItems.clear();
	}

	private void createOverlay(int rowIndex, GridRecyclerView dataRecyclerView) {
		List<View> cellViews = collectColumnViews(rowIndex, dataRecyclerView);
		// With no attached cells, nothing is hidden and no layout is made, so dragOverlay stays
		// null.
		if (cellViews.isEmpty())
			return;

		// Hides every cell of the row, including columns that are not laid out, before the visible
		// views leave the recycler.
		hideRow(rowIndex, dataRecyclerView);

		View firstView = cellViews.get(0);
		View lastView = cellViews.get(cellViews.size() - 1);
		int top = firstView.getTop();
		int left = firstView.getLeft();
		int leftGutterWidth = dataRecyclerView.getLayoutManager().getLeftDecorationWidth(firstView);
		int rightGutterWidth = dataRecyclerView.getLayoutManager().getRightDecorationWidth(lastView);
		dragOverlay = new LinearLayout(dataRecyclerView.getContext());
		int overlayWidth = 0;
		// Each cell leaves the recycler before joining the layout, since a view can have only one
		// parent. Its decorated width (the cell plus both gutters) adds to overlayWidth.
		for (int i = 0; i < cellViews.size(); ++i) {
			View view = cellViews.get(i);
			overlayWidth += dataRecyclerView.getLayoutManager().getDecoratedMeasuredWidth(view);

			dataRecyclerView.removeView(view);
			view.setLayoutParams(createParams(view, (view == firstView), (view == lastView), dataRecyclerView));
			dragOverlay.addView(view);
		}
		// The outer gutters are removed because createParams gives the first cell no left margin
		// and the last cell no right margin. For example, three 100 px cells with 1 px gutters sum
		// to 306; minus 2 gives 304, which is 300 plus the four inner margins.
		dragOverlay.setLayoutParams(new ViewGroup.LayoutParams(overlayWidth - leftGutterWidth - rightGutterWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Turns off baseline alignment, so the cells are placed by their CENTER_VERTICAL gravity.
		dragOverlay.setBaselineAligned(false);
		dragOverlay.setBackgroundResource(R.drawable.sg_row_shadow);
		dataRecyclerView.getShinobiGridView().addView(dragOverlay);

		dragOverlay.setTranslationX(left);
		// The overlay lives in the grid view, so the cell's top inside the recycler is shifted by
		// the recycler's top. Subtracting the top padding keeps the cells on their row despite the
		// background's padding.
		float y = dataRecyclerView.getTop() + top - dragOverlay.getPaddingTop();
		dragOverlay.setTranslationY(y);
	}

	private List<View> collectColumnViews(int rowIndex, GridRecyclerView dataRecyclerView) {
		List<View> views = new ArrayList<>();
		View firstView = dataRecyclerView.getChildAt(0);
		View lastView = dataRecyclerView.getChildAt(dataRecyclerView.getChildCount() - 1);
		int firstColumn = dataRecyclerView.getColumnIndexForPosition(dataRecyclerView.getChildAdapterPosition(firstView));
		int lastColumn = dataRecyclerView.getColumnIndexForPosition(dataRecyclerView.getChildAdapterPosition(lastView));
		for (int c = firstColumn; c <= lastColumn; ++c) {
			int position = dataRecyclerView.getPosition(c, rowIndex);
			RecyclerView.ViewHolder holder = dataRecyclerView.findViewHolderForAdapterPosition(position);
			if (holder != null)
				views.add(holder.itemView);
		}
		return views;
	}

	private void hideRow(int rowIndex, GridRecyclerView dataRecyclerView) {
		// Uses the grid's full column count, not only the attached cells.
		int columnCount = dataRecyclerView.getShinobiGridView().getColumnCount();
		for (int c = 0; c < columnCount; ++c) {
			int position = dataRecyclerView.getPosition(c, rowIndex);
			hiddenItems.append(position, dataRecyclerView.isItemVisible(position));
			dataRecyclerView.setItemVisible(position, false);
		}
	}

	/**
	 * Also works when no overlay was built: the null check skips removal, and an empty record
	 * restores nothing.
	 */
	private void clearOverlay(GridRecyclerView dataRecyclerView) {
		ViewGroup shinobiGridView = dataRecyclerView.getShinobiGridView();
		if (dragOverlay != null) {
			// remove overlay
			shinobiGridView.removeView(dragOverlay);
			dragOverlay = null;
		}

		// restore view visibility
		for (int i = 0; i < hiddenItems.size(); ++i) {
			int position = hiddenItems.keyAt(i);
			boolean itemWasVisible = hiddenItems.valueAt(i);
			dataRecyclerView.setItemVisible(position, itemWasVisible);
		}
	}

	public final void addOnRowReorderListener(RowReorderDetector.OnRowReorderListener listener) {
		listeners.add(listener);
	}

	@Override
	public void onItemDrag(ItemDragDetector detector, float dx, float dy,
			GridRecyclerView recyclerView) {
		// Passes the row already stored in the event, not one taken from the detector.
		stateMachine.updateDrag(dragEvent.index, dx, dy, recyclerView, dragEvent);
	}

	@Override
	public void onItemReleaseDrag(ItemDragDetector detector, float x, float y,
			GridRecyclerView recyclerView) {
		stateMachine.endDrag(x, y, recyclerView, dragEvent);
	}

	@Override
	public void onItemStartDrag(ItemDragDetector detector, float x, float y,
			GridRecyclerView recyclerView) {
		stateMachine.startDrag(x, y, recyclerView, dragEvent);
	}

	@Override
	public void onRowIndexChanged(int fromIndex, int toIndex, int rowIndex, GridRecyclerView recyclerView) {
		// ignored
	}

	@Override
	public void onRowReorderCancelled(int rowIndex,
			GridRecyclerView dataRecyclerView) {
		stateMachine.cancelDrag(rowIndex, dataRecyclerView, dragEvent);
	}

	@Override
	public void onRowReorderEnded(int rowIndex, int toIndex,
			GridRecyclerView dataRecyclerView) {
		stateMachine.dropDrag(rowIndex, toIndex, dataRecyclerView, dragEvent);
	}

	@Override
	public void onRowReorderStarted(int rowIndex,
			GridRecyclerView dataRecyclerView) {
		// Type 1 marks the gesture as a row reorder, matching isValidStart.
		stateMachine.confirmDragType(rowIndex, 1, dataRecyclerView, dragEvent);
	}

	public final void removeOnRowReorderListener(RowReorderDetector.OnRowReorderListener listener) {
		listeners.remove(listener);
	}

	private void moveOverlay(float dy) {
		// Adds the step to the current translation, so moves accumulate from the starting y.
		dragOverlay.setTranslationY(dragOverlay.getTranslationY() + dy);
	}

	private LinearLayout.LayoutParams createParams(View view, boolean first, boolean last, GridRecyclerView recyclerView) {
		// Each cell keeps its pixel size and is centered vertically. Inner gutters become side
		// margins, and the row's outer edges get none, so the result matches the overlay's width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(view.getWidth(), view.getHeight());
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = first ? 0 : recyclerView.getLayoutManager().getLeftDecorationWidth(view);
		params.rightMargin = last ? 0 : recyclerView.getLayoutManager().getRightDecorationWidth(view);
		return params;
	}
}
