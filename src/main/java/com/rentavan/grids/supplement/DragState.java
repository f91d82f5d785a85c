package com.rentavan.grids.supplement;

import com.rentavan.grids.core.GridRecyclerView;

/**
 * One phase of a drag gesture. An empty implementation means that event is ignored while this
 * state is current.
 */
interface DragState {
    void startDrag(float x, float y, GridRecyclerView broadcastPoint, DragEvent event);

    void updateDrag(int column, float x, float y, GridRecyclerView broadcastPoint, DragEvent event);

    void confirmDragType(int index, int dragType, GridRecyclerView outOfBroadcastPoint, DragEvent event);

    void cancelDrag(int index, GridRecyclerView outOfBroadcastPoint, DragEvent event);

    void endDrag(float x, float y, GridRecyclerView broadcastPoint, DragEvent event);

    void dropDrag(int from, int to, GridRecyclerView broadcastPoint, DragEvent event);
}
