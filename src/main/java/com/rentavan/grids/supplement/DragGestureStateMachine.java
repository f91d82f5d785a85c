package com.rentavan.grids.supplement;

import com.rentavan.grids.core.GridRecyclerView;

/**
 * The states of a drag gesture over a grid (idle, pending, confirmed, dragging, releasing,
 * dropping); each gesture event goes to the current state, and the states report to the callback.
 */
public interface DragGestureStateMachine {

    /**
     * Hears what a drag gesture does.
     */
    interface Callback {
        void onItemDragStarted(DragEvent event);

        void onDrag(DragEvent event);

        void onDragTypeConfirmed(DragEvent event);

        void onDragEnded(DragEvent event);

        void onDragCancelled(DragEvent event);
    }

    void startDrag(float x, float y, GridRecyclerView recyclerView, DragEvent event);

    void dropDrag(int from, int to, GridRecyclerView recyclerView, DragEvent event);

    void confirmDragType(int index, int dragType, GridRecyclerView recyclerView, DragEvent event);

    void endDrag(float x, float y, GridRecyclerView recyclerView, DragEvent event);

    void updateDrag(int index, float x, float y, GridRecyclerView recyclerView, DragEvent event);

    void cancelDrag(int index, GridRecyclerView recyclerView, DragEvent event);

    void setState(DragState dragState);

    DragState getIdleState();

    DragState getPendingState();

    DragState getConfirmedState();

    DragState getDraggingState();

    DragState getReleasingState();

    DragState getDroppingState();
}
