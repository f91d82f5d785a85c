package com.rentavan.grids.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Removes and recycles children lying wholly beyond the padding on one side. Views are collected
 * first and removed afterwards, because removing during the index loop would skip children.
 */
final class OffscreenViewRecycler {

    private final RecyclerView.LayoutManager layoutManager;
    private final ArrayList<View> viewsToRecycle = new ArrayList<>();

    OffscreenViewRecycler(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    private void recycleViews(RecyclerView.Recycler recycler) {
        for (int i = 0; i < viewsToRecycle.size(); i++) {
            View view = viewsToRecycle.get(i);
            layoutManager.removeAndRecycleView(view, recycler);
        }

        // Cleared so the next call does not recycle the same views again.
        viewsToRecycle.clear();
    }

    void recycleTopViews(RecyclerView.Recycler recycler) {
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View view = layoutManager.getChildAt(i);
            // Strictly beyond: a view whose bottom touches the padding edge is kept.
            if (layoutManager.getDecoratedBottom(view) < layoutManager.getPaddingTop()) {
                viewsToRecycle.add(view);
            }
        }

        recycleViews(recycler);
    }

    void recycleBottomViews(RecyclerView.Recycler recycler) {
        // The scan order does not change which views are picked, as removal waits until the scan
        // ends.
        for (int i = layoutManager.getChildCount() - 1; i >= 0; i--) {
            View view = layoutManager.getChildAt(i);
            if (layoutManager.getDecoratedTop(view) > layoutManager.getHeight() - layoutManager.getPaddingBottom()) {
                viewsToRecycle.add(view);
            }
        }

        recycleViews(recycler);
    }

    void recycleLeftViews(RecyclerView.Recycler recycler) {
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View view = layoutManager.getChildAt(i);
            if (layoutManager.getDecoratedRight(view) < layoutManager.getPaddingLeft()) {
                viewsToRecycle.add(view);
            }
        }

        recycleViews(recycler);
    }

    void recycleRightViews(RecyclerView.Recycler recycler) {
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View view = layoutManager.getChildAt(i);
            if (layoutManager.getDecoratedLeft(view) > layoutManager.getWidth() - layoutManager.getPaddingRight()) {
                viewsToRecycle.add(view);
            }
        }

        recycleViews(recycler);
    }
}
