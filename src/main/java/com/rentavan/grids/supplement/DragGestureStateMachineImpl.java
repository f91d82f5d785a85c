/*
 * Drives a drag gesture through six states by forwarding each gesture call to whichever DragState
 * is current, while the states themselves call setState to move on, so this class holds no
 * transition rules of its own. All states share this machine and the same Callback, and the
 * machine starts idle. A drag begins with startDrag and goes live after a valid confirmDragType.
 * It finishes once both endDrag and dropDrag have arrived, in either order, or earlier on
 * cancelDrag.
 */
package com.rentavan.grids.supplement;

import com.rentavan.grids.core.GridRecyclerView;

class DragGestureStateMachineImpl implements DragGestureStateMachine {

    private DragState pendingState;
    private DragState confirmedState;
    private DragState draggingState;
    private DragState releasingState;
    private DragState droppingState;
    private DragState idleState;

    /**
     * The only field the forwarding methods read. A call the current state has no use for is
     * dropped silently, because each state leaves such methods empty.
     */
    private DragState currentState;

    DragGestureStateMachineImpl(Callback callback) {
        idleState = new IdleDragState(this, callback);
        pendingState = new PendingDragState(this, callback);
        confirmedState = new ConfirmedDragState(this, callback);
        draggingState = new DraggingState(this, callback);
        releasingState = new ReleasingState(this, callback);
        droppingState = new DroppingState(this, callback);
        // Idle is the starting state because its startDrag is what fills a fresh event and hands
        // off to the pending state.
        currentState = idleState;
    }

    @Override
    public void startDrag(float x, float y, GridRecyclerView recyclerView, DragEvent event) {
        currentState.startDrag(x, y, recyclerView, event);
    }

    @Override
    public void dropDrag(int from, int to, GridRecyclerView recyclerView, DragEvent event) {
        currentState.dropDrag(from, to, recyclerView, event);
    }

    @Override
    public DragState getIdleState() {
        return idleState;
    }

    @Override
    public DragState getPendingState() {
        return pendingState;
    }

    @Override
    public DragState getConfirmedState() {
        return confirmedState;
    }

    @Override
    public DragState getDraggingState() {
        return draggingState;
    }

    @Override
    public DragState getReleasingState() {
        return releasingState;
    }

    @Override
    public DragState getDroppingState() {
        return droppingState;
    }

    @Override
    public void confirmDragType(int index, int dragType, GridRecyclerView recyclerView, DragEvent event) {
        currentState.confirmDragType(index, dragType, recyclerView, event);
    }

    @Override
    public void endDrag(float x, float y, GridRecyclerView recyclerView, DragEvent event) {
        currentState.endDrag(x, y, recyclerView, event);
    }

    @Override
    public void updateDrag(int index, float x, float y, GridRecyclerView recyclerView, DragEvent event) {
        currentState.updateDrag(index, x, y, recyclerView, event);
    }

    @Override
    public void cancelDrag(int index, GridRecyclerView recyclerView, DragEvent event) {
        currentState.cancelDrag(index, recyclerView, event);
    }

    /**
     * Called by the states themselves, so the next forwarded call already reaches the new state.
     */
    @Override
    public void setState(DragState dragState) {
        currentState = dragState;
    }
}
