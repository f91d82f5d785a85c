package com.rentavan.grids.core;

interface GridViewSyncListener {

    /**
     * The changed view is passed so implementations can leave it out when passing the position on.
     */
    void onPositionChanged(GridRecyclerView gridRecyclerView, ScrollAnchor scrollAnchor);

}
