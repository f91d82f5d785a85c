package com.rentavan.grids.supplement;

import android.view.View;
import android.widget.LinearLayout;

import com.rentavan.grids.core.GridRecyclerView;
import com.rentavan.grids.core.ShinobiGridView;

/** A reorder overlay made of a single header view. */
class SingleRowHeaderStrategy extends ReorderOverlayBase {

    private final View headerView;
    private int headerPosition;
    private boolean headerWasVisible;

    SingleRowHeaderStrategy(View headerView) {
        this.headerView = headerView;
    }

    /**
     * Records the position and earlier visibility so that restoreVisibility can put the header back, so
     * this must run first.
     */
    @Override public void attach(int position, ShinobiGridView gridView) {
        GridRecyclerView headerRecyclerView = gridView.getHeaderRecyclerView();
        headerPosition = headerRecyclerView.getPosition(position, 0);
        headerWasVisible = headerRecyclerView.isItemVisible(headerPosition);
        headerRecyclerView.setItemVisible(headerPosition, false);
    }

    /**
     * With a header top of 40 and a bottom of 88, the height is 48.
     */
    @Override public int measureHeight(ShinobiGridView recyclerView) {
        // Only the header view is shown, so just return the headerView height
        int top = headerView.getTop();
        int bottom = headerView.getBottom();
        return bottom - top;
    }

    /**
     * Restores the visibility saved by attach rather than forcing the header visible.
     */
    @Override public void restoreVisibility(ShinobiGridView gridView) {
        gridView.getHeaderRecyclerView().setItemVisible(headerPosition, headerWasVisible);
    }

    @Override public int getOffsetX() {
        return headerView.getLeft();
    }

    @Override public int getOffsetY() {
        return headerView.getTop();
    }

    @Override public void populate(LinearLayout imageViewContainer, ShinobiGridView recyclerView) {
        GridRecyclerView header = recyclerView.getHeaderRecyclerView();

        // Place the header imageView overlay
        LinearLayout.LayoutParams lp = createParams(headerView, header);
        addToLayout(headerView, lp, 0, false, imageViewContainer, header);
    }
}
