/*
 * Resting state that opens a gesture: startDrag, or a confirmDragType with a real index, clears
 * the shared event, fills it afresh and moves on. All other calls are ignored.
 */
package com.rentavan.grids.supplement;

import com.rentavan.grids.core.GridRecyclerView;

class IdleDragState implements DragState {

    private final DragGestureStateMachine stateMachine;
    private final DragGestureStateMachine.Callback callback;

    public IdleDragState(DragGestureStateMachine stateMachine, DragGestureStateMachine.Callback callback) {
        this.stateMachine = stateMachine;
        this.callback = callback;
    }

    @Override
    public void startDrag(float x, float y, GridRecyclerView recyclerView, DragEvent event) {
        // Runs before the fields below are written, so it cannot overwrite the values this gesture
        // sets.
        event.reset();
        event.startPoint.x = x;
        event.startPoint.y = y;
        // Start and current point begin equal, and DraggingState later moves only currentPoint.
        event.currentPoint.x = x;
        event.currentPoint.y = y;
        event.recyclerView = recyclerView;
        callback.onItemDragStarted(event);
        // Pending comes next, where confirmDragType decides whether the drag goes ahead.
        stateMachine.setState(stateMachine.getPendingState());
    }

    @Override
    public void updateDrag(int index, float x, float y, GridRecyclerView recyclerView, DragEvent event) {}

    @Override
    public void confirmDragType(int index, int dragType, GridRecyclerView recyclerView, DragEvent event) {
        event.reset();
        event.dragType = dragType;
        event.index = index;
        event.recyclerView = recyclerView;
        // Index -1 rejects the drag: the callback hears a cancellation and the machine simply
        // stays idle.
        if (index == -1) {
            callback.onDragCancelled(event);
        } else {
            callback.onDragTypeConfirmed(event);
            stateMachine.setState(stateMachine.getConfirmedState());
        }
    }

    @Override
    public void cancelDrag(int index, GridRecyclerView recyclerView, DragEvent event) {}

    @Override
    public void endDrag(float x, float y, GridRecyclerView recyclerView, DragEvent event) {}

    @Override
    public void dropDrag(int from, int to, GridRecyclerView recyclerView, DragEvent event) {}
}
