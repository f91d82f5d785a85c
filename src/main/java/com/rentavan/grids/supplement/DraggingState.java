/*
 * Handles the live drag. Moves report the pointer to the callback and cancel returns to idle. End
 * and drop each record their part of the result, then hand off to the state that waits for the
 * other one.
 */
package com.rentavan.grids.supplement;

import com.rentavan.grids.core.GridRecyclerView;

class DraggingState implements DragState {

    private final DragGestureStateMachine stateMachine;
    private final DragGestureStateMachine.Callback callback;

    public DraggingState(DragGestureStateMachine stateMachine, DragGestureStateMachine.Callback callback) {
        this.stateMachine = stateMachine;
        this.callback = callback;
    }

    @Override
    public void startDrag(float x, float y, GridRecyclerView recyclerView, DragEvent event) {}

    @Override
    public void updateDrag(int index, float x, float y, GridRecyclerView recyclerView, DragEvent event) {
        // Each move overwrites currentPoint, so onDrag sees the latest pointer position while the
        // startPoint written by IdleDragState stays put.
        event.currentPoint.x = x;
        event.currentPoint.y = y;
        event.recyclerView = recyclerView;
        callback.onDrag(event);
    }

    @Override
    public void confirmDragType(int index, int dragType, GridRecyclerView recyclerView, DragEvent event) {}

    @Override
    public void cancelDrag(int index, GridRecyclerView recyclerView, DragEvent event) {
        event.dragType = 0;
        callback.onDragCancelled(event);
        stateMachine.setState(stateMachine.getIdleState());
    }

    @Override
    public void endDrag(float x, float y, GridRecyclerView recyclerView, DragEvent event) {
        event.currentPoint.x = x;
        event.currentPoint.y = y;
        // No callback here: onDragEnded fires in DroppingState once dropDrag adds targetIndex, so
        // listeners see both the final point and the target.
        event.dragType = 0;
        event.recyclerView = recyclerView;
        stateMachine.setState(stateMachine.getDroppingState());
    }

    @Override
    public void dropDrag(int from, int to, GridRecyclerView recyclerView, DragEvent event) {
        // Mirrors endDrag with the drop arriving first: ReleasingState then waits for endDrag to
        // supply the final point before notifying.
        event.targetIndex = to;
        event.dragType = 0;
        event.recyclerView = recyclerView;
        stateMachine.setState(stateMachine.getReleasingState());
    }
}
