/*
 * Waits after an early dropDrag for the matching endDrag, then reports the finished drag with both
 * the target index and the final point. Only cancel and end do anything here.
 */
package com.rentavan.grids.supplement;

import com.rentavan.grids.core.GridRecyclerView;

class ReleasingState implements DragState {

    private final DragGestureStateMachine stateMachine;
    private final DragGestureStateMachine.Callback callback;

    public ReleasingState(DragGestureStateMachine stateMachine, DragGestureStateMachine.Callback callback) {
        this.stateMachine = stateMachine;
        this.callback = callback;
    }

    @Override
    public void startDrag(float x, float y, GridRecyclerView recyclerView, DragEvent event) {}

    @Override
    public void updateDrag(int index, float x, float y, GridRecyclerView recyclerView, DragEvent event) {}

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
        // Adds the final point to the event, so onDragEnded gets the end position together with
        // the targetIndex kept from DraggingState.dropDrag.
        event.currentPoint.x = x;
        event.currentPoint.y = y;
        event.dragType = 0;
        event.recyclerView = recyclerView;
        callback.onDragEnded(event);
        // After the ended callback the machine is idle, ready for the next startDrag.
        stateMachine.setState(stateMachine.getIdleState());
    }

    @Override
    public void dropDrag(int from, int to, GridRecyclerView recyclerView, DragEvent event) {}
}
