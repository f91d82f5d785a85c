/*
 * Holds a started gesture until its drag type is known: confirmDragType either promotes it to
 * dragging or, with index -1, cancels back to idle. Moves, ends and drops arriving meanwhile are
 * ignored.
 */
package com.rentavan.grids.supplement;

import com.rentavan.grids.core.GridRecyclerView;

class PendingDragState implements DragState {

    private final DragGestureStateMachine stateMachine;
    private final DragGestureStateMachine.Callback callback;

    public PendingDragState(DragGestureStateMachine stateMachine, DragGestureStateMachine.Callback callback) {
        this.stateMachine = stateMachine;
        this.callback = callback;
    }

    @Override
    public void startDrag(float x, float y, GridRecyclerView recyclerView, DragEvent event) {}

    @Override
    public void updateDrag(int index, float x, float y, GridRecyclerView recyclerView, DragEvent event) {}

    @Override
    public void confirmDragType(int index, int dragType, GridRecyclerView recyclerView, DragEvent event) {
        // Unlike IdleDragState.confirmDragType there is no reset here, so the start point written
        // by startDrag stays in the event.
        event.dragType = dragType;
        event.index = index;
        event.recyclerView = recyclerView;
        // confirmDragType(-1, 2, ...) reports onDragCancelled with dragType 2 still set and
        // returns to idle. confirmDragType(3, 2, ...) reports onDragTypeConfirmed for item 3 and
        // enters DraggingState.
        if (index == -1) {
            callback.onDragCancelled(event);
            stateMachine.setState(stateMachine.getIdleState());
        } else {
            callback.onDragTypeConfirmed(event);
            stateMachine.setState(stateMachine.getDraggingState());
        }
    }

    @Override
    public void cancelDrag(int index, GridRecyclerView recyclerView, DragEvent event) {
        // dragType is cleared to 0 before the callback, as in the cancelDrag of the dragging,
        // dropping and releasing states, so listeners see 0.
        event.dragType = 0;
        callback.onDragCancelled(event);
        stateMachine.setState(stateMachine.getIdleState());
    }

    @Override
    public void endDrag(float x, float y, GridRecyclerView recyclerView, DragEvent event) {}

    @Override
    public void dropDrag(int from, int to, GridRecyclerView recyclerView, DragEvent event) {}
}
