package com.rentavan.grids.core;

import androidx.recyclerview.widget.RecyclerView;

interface RangeChangeListener {

    /**
     * The range always spans whole rows across all columns.
     */
    void notifyRangeChanged(RecyclerView grid, int firstRow, int numRows, int numColumns);

}
