/*
 * Turns a finished row reorder into a single row-range change notification on the grid; start,
 * index-change and cancel events are ignored.
 */
package com.rentavan.grids.supplement;

import com.rentavan.grids.core.GridRecyclerView;
import com.rentavan.grids.core.HasGridBehavior;

public class RowRangeChangedNotifier implements RowReorderDetector.OnRowReorderListener {

    public void notifyAfterRowReorder(int fromRow, int toRow, HasGridBehavior gridBehaviour) {
        if (gridBehaviour == null) {
            throw new IllegalArgumentException("Cannot notify a null HasGridBehavior.");
        }

        // The range covers every row between the two indices, inclusive. For example, from 5 to 2
        // gives start 2 and count 4 (rows 2 to 5), and a drop on the same row gives a count of 1.
        gridBehaviour.notifyRowRangeChanged(Math.min(fromRow, toRow), Math.abs(toRow - fromRow) + 1);
    }

    @Override
    public void onRowReorderStarted(int row, GridRecyclerView gridView) {
    }

    @Override
    public void onRowIndexChanged(int fromRow, int previousRow, int currentRow, GridRecyclerView gridView) {

    }

    @Override
    public void onRowReorderEnded(int fromRow, int toRow, GridRecyclerView gridView) {
        // The grid view is passed as the HasGridBehavior to notify.
        notifyAfterRowReorder(fromRow, toRow, gridView);
    }

    @Override
    public void onRowReorderCancelled(int row, GridRecyclerView gridView) {
    }
}
