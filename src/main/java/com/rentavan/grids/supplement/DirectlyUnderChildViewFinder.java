package com.rentavan.grids.supplement;

import android.view.View;

import com.rentavan.grids.core.GridRecyclerView;

/**
 * A {@link ChildViewFinder} that finds the item view whose bounds hold the touch point.
 */
public class DirectlyUnderChildViewFinder implements ChildViewFinder {
    @Override
    public View findChildViewUnder(GridRecyclerView gridRecyclerView, float touchX, float touchY) {
        return gridRecyclerView.findChildViewUnder(touchX, touchY);
    }
}
