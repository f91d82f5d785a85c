/*
 * Each method is one gesture step: an implementation fills in the shared DragEvent, may notify the
 * callback and picks the next state, and leaves empty the steps that do not apply to it.
 */
package com.rentavan.grids.supplement;

import com.rentavan.grids.core.GridRecyclerView;

interface DragState {
    void startDrag(float x, float y, GridRecyclerView recyclerView, DragEvent event);

    void updateDrag(int index, float x, float y, GridRecyclerView recyclerView, DragEvent event);

    void confirmDragType(int index, int dragType, GridRecyclerView recyclerView, DragEvent event);

    void cancelDrag(int index, GridRecyclerView recyclerView, DragEvent event);

    void endDrag(float x, float y, GridRecyclerView recyclerView, DragEvent event);

    void dropDrag(int from, int to, GridRecyclerView recyclerView, DragEvent event);
}
