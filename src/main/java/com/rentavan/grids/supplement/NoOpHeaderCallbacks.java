package com.rentavan.grids.supplement;

import android.widget.LinearLayout;

import com.rentavan.grids.core.ShinobiGridView;

/**
 * An overlay that hides and draws nothing. Its height, left and top are all 0.
 */
class NoOpHeaderCallbacks implements ReorderOverlay {

    @Override public void hideItems(int position, ShinobiGridView gridView) {
        // No-op
    }

    @Override public void addImageViews(LinearLayout imageViewContainer, ShinobiGridView recyclerView) {
        // No-op
    }

    @Override public int getOverlayHeight(ShinobiGridView recyclerView) {
        return 0;
    }

    @Override public void restoreItems(ShinobiGridView gridView) {
        // No-op
    }

    @Override public int getOverlayLeft() {
        return 0;
    }

    @Override public int getOverlayTop() {
        return 0;
    }
}
