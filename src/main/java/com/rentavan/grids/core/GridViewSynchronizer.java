package com.rentavan.grids.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps several grid views scrolled together: a position change reported by one is pushed to every
 * other view in the set.
 */
class GridViewSynchronizer implements GridViewSyncListener {

    private final GridRecyclerView[] gridViews;
    private final List<GridRecyclerView> targetViews = new ArrayList<>();
    private ScrollAnchor positionState = new ScrollAnchor();
    private boolean syncing;

    /**
     * Construct a new synchronizer which will keep the supplied instances in sync.
     *
     * @param gridViews the views to keep in sync
     */
    GridViewSynchronizer(GridRecyclerView... gridViews) {
        this.gridViews = gridViews;
    }

    private void resetTargets() {
        syncing = true;
        targetViews.clear();
        Collections.addAll(targetViews, gridViews);
    }

    @Override
    public void onPositionChanged(GridRecyclerView changedGridView, ScrollAnchor scrollAnchor) {
        // Calls that arrive while a sync is in progress are ignored, so pushing a position to a
        // target cannot start another round.
        if (syncing) return;

        try {
            resetTargets();
            targetViews.remove(changedGridView);

            for (GridRecyclerView targetGridRecyclerView : targetViews) {
                positionState.reset();

                // Keep the visible column the same
                int targetColumnCount = targetGridRecyclerView.getShinobiGridView().getColumnCount();
                // The anchor position is mapped to a column of the target grid, e.g. position 13
                // with 5 target columns gives 4. A target with no columns throws
                // ArithmeticException.
                positionState.position = scrollAnchor.position % targetColumnCount;

                positionState.offset = 0;
                positionState.extent = scrollAnchor.extent;
                positionState.fromStart = scrollAnchor.fromStart;

                targetGridRecyclerView.setGridSpec(positionState);
            }
        } finally {
            // Runs even if a target throws, so later changes are not ignored for good.
            syncing = false;
        }
    }
}
