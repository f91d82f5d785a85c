package com.rentavan.grids.supplement;

import android.view.View;

import com.rentavan.grids.core.GridRecyclerView;

/**
 * Finds the item view of a grid under a touch point, or null.
 */
public interface ChildViewFinder {
    View findChildViewUnder(GridRecyclerView gridRecyclerView, float touchX, float touchY);
}
