/*
 * Picks the child view of a grid that a touch refers to, returning null when the touch lies
 * outside the grid's relative parent rect. Inside those bounds, the child whose on-screen bounds
 * contain the touch wins. Failing that, the child whose edges are closest to the touch wins.
 */
package com.rentavan.grids.supplement;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.rentavan.grids.core.GridRecyclerView;

/**
 * A {@link ChildViewFinder} implementation that finds views underneath the touches within
 * the specified touch bounds. If the touches are outside the touch bounds, no results will
 * be returned.
 */
public class NearestInTouchBoundsChildViewFinder implements ChildViewFinder {

    /**
     * Scratch rectangles shared by both methods and overwritten on every call;
     * `isWithinTouchBounds` also writes into `childBounds` before the loop reuses it.
     */
    private Rect parentRect = new Rect();
    private RectF childBounds = new RectF();

    @Override
    public View findChildViewUnder(GridRecyclerView gridRecyclerView, float touchX, float touchY) {
        View matchedView = null;
        // If the children are within these bounds, compute the nearest match.
        if (isWithinTouchBounds(gridRecyclerView, touchX, touchY)) {
            // Best X and Y edge distances so far; despite its name, `nearestXYDist` holds only the
            // X distance.
            float nearestXYDist = Float.MAX_VALUE;
            float nearestYDist = Float.MAX_VALUE;
            float nearestXDist;
            float nearestYXDist;
            // Walks from the last child to the first, so where children overlap, the later one is
            // hit first.
            for (int i = gridRecyclerView.getChildCount() - 1; i >= 0; i --) {
                View child = gridRecyclerView.getChildAt(i);
                float transX = child.getTranslationX();
                float transY = child.getTranslationY();
                // Adds the translation so a child that is moved on screen is hit where it is
                // drawn, not at its layout position.
                childBounds.set(child.getLeft() + transX, child.getTop() + transY, child.getRight() + transX, child.getBottom() + transY);
                if (childBounds.contains(touchX, touchY)) {
                    matchedView = child;
                    break;
                }
                // Compute nearest.
                nearestXDist = Math.min(Math.abs(touchX - childBounds.left), Math.abs(touchX - childBounds.right));
                nearestYXDist = Math.min(Math.abs(touchY - childBounds.top), Math.abs(touchY - childBounds.bottom));
                // A child replaces the match only if it is no farther on both axes. With `<=`,
                // ties go to the lower-index child visited later.
                if (nearestXDist <= nearestXYDist && nearestYXDist <= nearestYDist) {
                    nearestYDist = nearestYXDist;
                    nearestXYDist = nearestXDist;
                    matchedView = child;
                }
            }
        }
        return matchedView;
    }

    protected boolean isWithinTouchBounds(GridRecyclerView gridRecyclerView, float touchX, float touchY) {
        gridRecyclerView.getRelativeParentRect(parentRect);
        childBounds.set(parentRect);
        return childBounds.contains(touchX, touchY);
    }
}
