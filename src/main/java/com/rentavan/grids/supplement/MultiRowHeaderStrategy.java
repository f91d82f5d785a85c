package com.rentavan.grids.supplement;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;

import com.rentavan.grids.core.GridRecyclerView;
import com.rentavan.grids.core.ShinobiGridView;

import java.util.List;

/** A reorder overlay made of a header view together with a list of data views. */
class MultiRowHeaderStrategy extends ReorderOverlayBase {

    private final View headerView;
    private final List<View> dataViews;
    private final SparseBooleanArray hiddenItems = new SparseBooleanArray();
    private int headerPosition;
    private boolean headerWasVisible;

    MultiRowHeaderStrategy(View headerView, List<View> dataViews) {
        this.headerView = headerView;
        this.dataViews = dataViews;
    }

    /**
     * Must run before restoreVisibility, which relies on the header position, earlier visibility and
     * hidden data items recorded here.
     */
    @Override public void attach(int position, ShinobiGridView gridView) {
        // Hide the header item, remembering whether it was visible
        GridRecyclerView headerRecyclerView = gridView.getHeaderRecyclerView();
        headerPosition = headerRecyclerView.getPosition(position, 0);
        // Saved so that restoreVisibility puts back the earlier visibility instead of forcing the
        // header visible.
        headerWasVisible = headerRecyclerView.isItemVisible(headerPosition);
        headerRecyclerView.setItemVisible(headerPosition, false);

        // Hide the data items
        hideItems(position, hiddenItems, gridView.getDataRecyclerView());
    }

    /**
     * dataViews must not be empty, because its last entry is read. The height spans the header top
     * to the decorated bottom of the last data view: top 40 and bottom 220 give 180.
     */
    @Override public int measureHeight(ShinobiGridView recyclerView) {
        View lastDataView = dataViews.get(dataViews.size() - 1);
        int top = headerView.getTop();
        int bottom = computeHeight(lastDataView, recyclerView.getDataRecyclerView());
        return bottom - top;
    }

    @Override public void restoreVisibility(ShinobiGridView gridView) {
        gridView.getHeaderRecyclerView().setItemVisible(headerPosition, headerWasVisible);
        restoreItems(hiddenItems, gridView.getDataRecyclerView());
    }

    /**
     * Takes the leftmost of the header and the first data view. This also needs at least one data
     * view.
     */
    @Override public int getOffsetX() {
        return Math.min(headerView.getLeft(), dataViews.get(0).getLeft());
    }

    @Override public int getOffsetY() {
        return headerView.getTop();
    }

    @Override public void populate(LinearLayout container, ShinobiGridView recyclerView) {
        GridRecyclerView header = recyclerView.getHeaderRecyclerView();
        GridRecyclerView data = recyclerView.getDataRecyclerView();

        // Place the header imageView overlay
        LinearLayout.LayoutParams lp = createParams(headerView, header);
        addToLayout(headerView, lp, 0, false, container, header);

        // Place the data imageViews
        View firstDataView = dataViews.get(0);
        // This is the top of the first data view minus its top decoration, and the same start is
        // passed for every data view.
        int start = firstDataView.getTop() - data.getLayoutManager().getTopDecorationHeight(firstDataView);
        for (int i = 0, l = dataViews.size(); i < l; i++) {
            View v = dataViews.get(i);
            // Only the first data view is passed true for the flag.
            addToLayout(v, createParamsWithTopMargin(v, data), start, i == 0, container, data);
        }
    }
}
