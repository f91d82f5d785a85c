package com.rentavan.grids.core;

import android.graphics.Rect;

/**
 * A part of the grid that knows the grid view it belongs to.
 */
public interface ShinobiGridViewAccessProvider {
    ShinobiGridView getShinobiGridView();

    /**
     * The part's bounds relative to the grid view.
     */
    void getRelativeParentRect(Rect outRect);
}
