package com.rentavan.grids.core;

import androidx.recyclerview.widget.RecyclerView;

class ItemRangeChangeNotifier implements RangeChangeListener {

    @Override
    public void notifyRangeChanged(RecyclerView grid, int firstRow, int numRows, int numColumns) {
        // Rows map to row-major positions: first row 2, 3 rows, 4 columns gives positions 8 to 19.
        // The grid must already have an adapter.
        int startPosition = GridMath.getOffset(firstRow, numColumns);
        int items = numColumns * numRows;
        grid.getAdapter().notifyItemRangeChanged(startPosition, items);
    }
}
