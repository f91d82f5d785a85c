/*
 * Reorder overlay that hides and draws nothing: height and both offsets are 0, and attach,
 * populate and restoreVisibility do nothing, so any call order gives the same result.
 */
package com.rentavan.grids.supplement;

import android.widget.LinearLayout;

import com.rentavan.grids.core.ShinobiGridView;

class NoOpOverlay implements ReorderOverlay {

    @Override public void attach(int position, ShinobiGridView gridView) {
        // No-op
    }

    @Override public void populate(LinearLayout imageViewContainer, ShinobiGridView recyclerView) {
        // No-op
    }

    @Override public int measureHeight(ShinobiGridView recyclerView) {
        return 0;
    }

    @Override public void restoreVisibility(ShinobiGridView gridView) {
        // No-op
    }

    @Override public int getOffsetX() {
        return 0;
    }

    @Override public int getOffsetY() {
        return 0;
    }
}
