package com.rentavan.grids.core;

interface LayoutPassListener {

    /**
     * Receives the scroll anchor once a layout pass is complete.
     */
    void onLayoutComplete(ScrollAnchor anchor);

}
