package com.rentavan.grids.supplement;

import com.rentavan.grids.core.GridRecyclerView;

/**
 * Confirmed state: only startDrag and cancelDrag act; every other call is ignored.
 */
class ConfirmedDragState implements DragState {

	private final DragGestureStateMachine stateMachine;
	private final DragGestureStateMachine.Callback callback;

	public ConfirmedDragState(DragGestureStateMachine stateMachine, DragGestureStateMachine.Callback callback) {
		this.stateMachine = stateMachine;
		this.callback = callback;
	}

	@Override
	public void updateDrag(int index, float dx, float dy, GridRecyclerView recyclerView, DragEvent event) {
		// do nothing
	}

	@Override
	public void cancelDrag(int index, GridRecyclerView recyclerView, DragEvent event) {
		// no drag type
		event.dragType = 0;
		// Listeners are told of the cancel before the machine returns to idle.
		callback.onDragCancelled(event);
		stateMachine.setState(stateMachine.getIdleState());
	}

	@Override
	public void startDrag(float xStart, float yStart, GridRecyclerView recyclerView, DragEvent event) {
		event.startPoint.x = xStart;
		event.startPoint.y = yStart;
		// The current point starts at the touch point so later movement is measured from there.
		event.currentPoint.x = xStart;
		event.currentPoint.y = yStart;
		// dragType is not set yet
		// index is not set yet
		event.recyclerView = recyclerView;
		callback.onItemDragStarted(event);
		// Switches to dragging only after the callback has seen the start.
		stateMachine.setState(stateMachine.getDraggingState());
	}

	@Override
	public void endDrag(float x, float y, GridRecyclerView recyclerView, DragEvent event) {
		// do nothing
	}

	@Override
	public void dropDrag(int fromIndex, int toIndex, GridRecyclerView recyclerView, DragEvent event) {
		// do nothing
	}

	@Override
	public void confirmDragType(int index, int dragType, GridRecyclerView recyclerView, DragEvent event) {
		// do nothing
	}
}
