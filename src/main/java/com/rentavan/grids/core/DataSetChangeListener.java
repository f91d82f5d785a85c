package com.rentavan.grids.core;

/**
 * Listener for changes to the underlying data set.
 */
interface DataSetChangeListener {

    /**
     * Says nothing about what changed, so implementations treat all data as changed.
     */
    void notifyDataSetChanged();
}
