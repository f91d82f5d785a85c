/*
 * Drives the visual side of dragging a grid column. Raw item drag events and column-reorder events
 * both feed one drag state machine that shares a single DragEvent. Once the event carries drag
 * type 2, a start point and a column index, the callback builds a floating copy of the column and
 * slides it horizontally with each move. On end or cancel it removes the copy, restores the hidden
 * cells and passes the result to its own listeners.
 */
package com.rentavan.grids.supplement;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavan.grids.R;
import com.rentavan.grids.core.GridRecyclerView;
import com.rentavan.grids.core.ShinobiGridView;

import java.util.ArrayList;
import java.util.List;

public class VisualColumnReorderer implements
		ColumnReorderDetector.OnColumnReorderListener,
		ItemDragDetector.OnItemDragListener {

	/**
	 * One event is reused across gestures: the state machine writes into it and the callback reads
	 * it, so only one column drag is tracked at a time.
	 */
	private final DragEvent dragEvent = new DragEvent();
	private final ObserverList<ColumnReorderDetector.OnColumnReorderListener> listeners = new ObserverList<>();
	private final DragGestureStateMachine stateMachine;

	/**
	 * Starts as, and is reset to, a no-op strategy, so clearOverlay can call restoreVisibility
	 * even when no overlay was built.
	 */
	private ReorderOverlay overlay = new NoOpOverlay();
	private LinearLayout dragOverlay;

	public VisualColumnReorderer() {
		DragGestureStateMachine.Callback callback = new DragGestureStateMachine.Callback() {
			private float lastX = 0;

			@Override
			public void onItemDragStarted(DragEvent event) {
				// Start and type confirmation apply the same check, so the overlay is built by
				// whichever callback first sees a complete event.
				if (isValidStart(event))
					beginDrag(event);
			}

			@Override
			public void onDrag(DragEvent event) {
				// Turns the absolute x into a step. With lastX 100 and current x 112, dx is 12,
				// the overlay moves 12 pixels and lastX becomes 112.
				float newX = event.currentPoint.x;
				float dx = newX - lastX;
				lastX += dx;
				moveOverlay(dx);
			}

			@Override
			public void onDragTypeConfirmed(DragEvent event) {
				if (isValidStart(event))
					beginDrag(event);
			}

			@Override
			public void onDragEnded(DragEvent event) {
				// The overlay is removed and the cells are restored before listeners hear the
				// source and target columns.
				ShinobiGridView view = event.recyclerView.getShinobiGridView();
				clearOverlay(view);
				listeners.forEachItem(new ObserverList.Consumer<ColumnReorderDetector.OnColumnReorderListener>() {
					@Override public void accept(ColumnReorderDetector.OnColumnReorderListener v) {
						v.onColumnReorderEnded(event.index, event.targetIndex, event.recyclerView);
					}
				});
				resetState();
			}

			@Override
			public void onDragCancelled(DragEvent event) {
				ShinobiGridView view = event.recyclerView.getShinobiGridView();
				clearOverlay(view);
				listeners.forEachItem(new ObserverList.Consumer<ColumnReorderDetector.OnColumnReorderListener>() {
					@Override public void accept(ColumnReorderDetector.OnColumnReorderListener v) {
						v.onColumnReorderCancelled(event.index, event.recyclerView);
					}
				});
				resetState();
			}

			// Float.MAX_VALUE and -1 are the sentinels that DragEvent.reset writes, so this
			// rejects an event whose start point or index is still unset.
			private boolean isValidStart(DragEvent event) {
				// drag type 2 is the one confirmed for column reorder
				return event.dragType == 2 && event.startPoint.x != Float.MAX_VALUE && event.startPoint.y != Float.MAX_VALUE && event.index != -1;
			}

			private void beginDrag(DragEvent event) {
				listeners.forEachItem(new ObserverList.Consumer<ColumnReorderDetector.OnColumnReorderListener>() {
					@Override public void accept(ColumnReorderDetector.OnColumnReorderListener v) {
						v.onColumnReorderStarted(event.index, event.recyclerView);
					}
				});
				ShinobiGridView view = event.recyclerView.getShinobiGridView();
				createOverlay(event.index, view);
				// Sets the baseline for onDrag, so the first move is measured from where the
				// overlay was built.
				lastX = event.currentPoint.x;
			}
		};
		stateMachine = new DragGestureStateMachineImpl(callback);
	}

	private void resetState() {
		// Drops the floating layout and returns to the no-op strategy, so a later clear does not
		// replay the previous column's visibility record.
		dragOverlay = null;
		overlay = new NoOpOverlay();
	}

	private void clearOverlay(ShinobiGridView view) {
		if (dragOverlay != null)
			view.removeView(dragOverlay);
		// restore view visibility if created an overlay
		overlay.restoreVisibility(view);
	}

	public final void addOnColumnReorderListener(ColumnReorderDetector.OnColumnReorderListener listener) {
		listeners.add(listener);
	}

	@Override
	public void onColumnIndexChanged(int fromIndex, int toIndex, int columnIndex, GridRecyclerView recyclerView) {
		// ignored
	}

	@Override
	public void onColumnReorderCancelled(int columnIndex,
			GridRecyclerView recyclerView) {
		stateMachine.cancelDrag(columnIndex, recyclerView, dragEvent);
	}

	@Override
	public void onColumnReorderEnded(int columnIndex, int toIndex,
			GridRecyclerView recyclerView) {
		stateMachine.dropDrag(columnIndex, toIndex, recyclerView, dragEvent);
	}

	@Override
	public void onColumnReorderStarted(int columnIndex,
			GridRecyclerView recyclerView) {
		// Type 2 is the value isValidStart requires; it marks this gesture as a column reorder.
		stateMachine.confirmDragType(columnIndex, 2, recyclerView, dragEvent);
	}

	@Override
	public void onItemDrag(ItemDragDetector detector, float dx, float dy,
			GridRecyclerView recyclerView) {
		// Passes the column already stored in the event, not one taken from the detector.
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

	public final void removeOnColumnReorderListener(ColumnReorderDetector.OnColumnReorderListener listener) {
		listeners.remove(listener);
	}

	private void createOverlay(int columnIndex, ShinobiGridView view) {
		GridRecyclerView headerRecyclerView = view.getHeaderRecyclerView();
		GridRecyclerView dataRecyclerView = view.getDataRecyclerView();

		View headerView = findHeaderView(columnIndex, headerRecyclerView);
		List<View> dataViews = collectDataViews(columnIndex, dataRecyclerView);
		// The strategy depends on which views are on screen; attach then hides the column's cells
		// before any view is moved.
		overlay = createStrategy(headerView, dataViews);

		overlay.attach(columnIndex, view);

		int x = overlay.getOffsetX();
		int y = overlay.getOffsetY();
		// Offsets and height are read before populate, while the cells still sit in the recyclers
		// at their laid-out positions.
		int height = overlay.measureHeight(view);

		dragOverlay = new LinearLayout(headerRecyclerView.getContext());
		dragOverlay.setOrientation(LinearLayout.VERTICAL);
		overlay.populate(dragOverlay, view);

		dragOverlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
		dragOverlay.setBackgroundResource(R.drawable.sg_column_shadow);
		view.addView(dragOverlay);

		// Subtracts the left padding a background can add, so the first cell lands on the column's
		// original x.
		dragOverlay.setTranslationX(x - dragOverlay.getPaddingLeft());
		dragOverlay.setTranslationY(y);
	}

	private ReorderOverlay createStrategy(View headerView, List<View> dataViews) {
		// No header and no data cells gives a no-op; a header only gives the single-row header
		// strategy; data only gives a list; both give the multi-row header strategy.
		if (headerView == null && dataViews.isEmpty())
			return new NoOpOverlay();
		if (headerView != null && dataViews.isEmpty())
			return new SingleRowHeaderStrategy(headerView);
		if (headerView == null)
			return new ListOverlay(dataViews);
		return new MultiRowHeaderStrategy(headerView, dataViews);
	}

	private View findHeaderView(int columnIndex, GridRecyclerView headerRecyclerView) {
		// Only row 0 of the header is looked up; the result is null when that header cell is not
		// laid out.
		int position = headerRecyclerView.getPosition(columnIndex, 0);
		RecyclerView.ViewHolder header = headerRecyclerView.findViewHolderForAdapterPosition(position);
		return header == null ? null : header.itemView;
	}

	private void moveOverlay(float dx) {
		dragOverlay.setTranslationX(dragOverlay.getTranslationX() + dx);
	}

	private List<View> collectDataViews(int columnIndex, GridRecyclerView dataRecyclerView) {
		List<View> views = new ArrayList<>();
		View firstView = dataRecyclerView.getChildAt(0);
		View lastView = dataRecyclerView.getChildAt(dataRecyclerView.getChildCount() - 1);
		// The row span comes from the first and last attached children. Rows in that span whose
		// cell for this column is not attached are skipped.
		int firstRow = dataRecyclerView.getRowIndexForPosition(dataRecyclerView.getChildAdapterPosition(firstView));
		int lastRow = dataRecyclerView.getRowIndexForPosition(dataRecyclerView.getChildAdapterPosition(lastView));
		for (int r = firstRow; r <= lastRow; ++r) {
			int position = dataRecyclerView.getPosition(columnIndex, r);
			RecyclerView.ViewHolder holder = dataRecyclerView.findViewHolderForAdapterPosition(position);
			if (holder != null)
				views.add(holder.itemView);
		}
		return views;
	}
}
