/*
 * Replays each scroll delta from one RecyclerView onto every other listed view, using a flag so
 * that scrolls it triggers itself are not echoed back.
 */
package com.rentavan.grids.core;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Synchronizes scroll events between two or more RecyclerViews.
class ScrollSyncListener extends RecyclerView.OnScrollListener {

    private final List<RecyclerView> syncedViews = new ArrayList<RecyclerView>();
    private final RecyclerView[] views;
    private boolean syncing;

    ScrollSyncListener(RecyclerView... views) {
        this.views = views;
    }

    @Override
    public void onScrolled(RecyclerView sender, int dx, int dy) {
        if (syncing) {
            return;
        }

        try {
            prepareSync();
            // Drops the sender so it is not scrolled a second time by its own delta.
            syncedViews.remove(sender);
            for (RecyclerView recyclerView : syncedViews) {
                recyclerView.scrollBy(dx, dy);
            }
        } finally {
            // Cleared in finally so an exception from scrollBy cannot leave syncing stuck on and
            // silence later scrolls.
            syncing = false;
        }
    }

    private void prepareSync() {
        syncing = true;
        syncedViews.clear();
        Collections.addAll(syncedViews, views);
    }
}
