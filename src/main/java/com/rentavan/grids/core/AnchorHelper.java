/*
 * Answers layout questions for a RecyclerView layout manager: whether an adapter position's
 * decorated view lies wholly inside the padded content area, whether a position is within the item
 * count, and which edge a scroll anchor should pin to. Two reusable Rect fields hold the bounds
 * for each check, so calls are expected on one thread. Anchor changes trigger a layout request
 * before any registered listener is told.
 */
package com.rentavan.grids.core;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// Computes scroll anchors and visibility checks for a layout manager
class AnchorHelper {

    private final RecyclerView.LayoutManager layoutManager;
    private final Rect itemBounds = new Rect();
    private final Rect parentBounds = new Rect();

    private LayoutPassListener listener; // might be null

    AnchorHelper(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    private void measureItemBounds(View child) {
        itemBounds.set(
                layoutManager.getDecoratedLeft(child),
                layoutManager.getDecoratedTop(child),
                layoutManager.getDecoratedRight(child),
                layoutManager.getDecoratedBottom(child));
    }

    /**
     * Content area inside the padding; for a 1080-wide manager with 16 px side padding this spans
     * left 16 to right 1064.
     */
    private void measureParentBounds() {
        parentBounds.set(
                layoutManager.getPaddingLeft(),
                layoutManager.getPaddingTop(),
                layoutManager.getWidth() - layoutManager.getPaddingRight(),
                layoutManager.getHeight() - layoutManager.getPaddingBottom());
    }

    void copyAnchor(ScrollAnchor out, ScrollAnchor in) {
        out.copyFrom(in);
    }

    /**
     * requestLayout only schedules a pass, so the listener hears about the anchor right away,
     * before that pass runs.
     */
    void notifyAnchorChanged(ScrollAnchor anchor) {
        layoutManager.requestLayout();
        if (listener != null) {
            listener.onLayoutComplete(anchor);
        }
    }

    boolean isPositionFullyVisible(int position) {
        // A position with no attached view counts as not visible, even if it would fit.
        View view = layoutManager.findViewByPosition(position);
        if (view == null) {
            return false;
        }
        parentBounds.setEmpty();
        itemBounds.setEmpty();
        measureParentBounds();
        measureItemBounds(view);
        return parentBounds.contains(itemBounds);
    }

    void computeAnchor(ScrollAnchor anchor, int position, int numberOfColumns) {
        anchor.reset();
        anchor.position = position;

        final View firstChild = layoutManager.getChildAt(0);
        final View lastChild = layoutManager.getChildAt(layoutManager.getChildCount() - 1);

        final int firstPosition = layoutManager.getPosition(firstChild);
        final int lastPosition = layoutManager.getPosition(lastChild);

        final int firstRow = GridMath.getRow(firstPosition, numberOfColumns);
        final int lastRow = GridMath.getRow(lastPosition, numberOfColumns);

        // Picks the closer edge by row: with rows 4 through 9 attached, midRow is 4 + 5/2 = 6, so
        // a target in row 6 pins from the start and one in row 7 pins from the end.
        final int midRow = firstRow + (lastRow - firstRow) / 2;
        final int newRow = GridMath.getRow(position, numberOfColumns);
        if (newRow <= midRow) {
            // anchor from the top
            anchor.offset = 0;
            anchor.extent = 0;
            anchor.fromStart = true;
        } else {
            // anchor from the bottom
            anchor.offset = 0;
            anchor.extent = 0;
            anchor.fromStart = false;
        }
    }

    void setListener(LayoutPassListener listener) {
        this.listener = listener;
    }

    boolean isInRange(int position, int itemCount) {
        return (position >= 0 && position < itemCount);
    }
}
