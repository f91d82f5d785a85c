package com.rentavan.grids.supplement;

import android.view.View;

/**
 * Resolves the drop index from whether the motion position has passed the vertical midpoint of
 * the view under it.
 *
 * The logic is:
 *
 * if (newIndex < oldIndex)
 *      return hasPassedMidPoint() ? newIndex + 1 : newIndex
 * if (newIndex > oldIndex)
 *      return hasPassedMidPoint() ? newIndex : newIndex - 1
 * return newIndex
 *
 */
class VerticalDropResolver implements DropIndexResolver {

    @Override
    public int resolveDropIndex(View view, float motionPositionY, int oldIndex, int newIndex) {
        int hasPassedMidPoint = isPastCenter(view, motionPositionY);
        // Moving up past the midpoint drops after the item (newIndex + 1). Moving down short of it
        // drops before the item (newIndex - 1).
        if (newIndex < oldIndex) {
            return adjustForward(hasPassedMidPoint, newIndex);
        } else if (newIndex > oldIndex) {
            return adjustBackward(hasPassedMidPoint, newIndex);
        }
        return newIndex;
    }

    private int isPastCenter(View v, float motionPositionY) {
        int top = v.getTop();
        int height = v.getHeight();
        int roundedMotionPosY = Math.round(motionPositionY);
        // The midpoint uses integer halving and a rounded position. Top 100 and height 51 give
        // 125, so a y of 125.4 is not past it and 125.6 is.
        return roundedMotionPosY > top + (height / 2) ? 1 : 0;
    }

    private int adjustForward(int hasPassedMidPoint, int newIndex) {
        return hasPassedMidPoint == 0 ? newIndex : newIndex + 1;
    }

    private int adjustBackward(int hasPassedMidPoint, int newIndex) {
        return hasPassedMidPoint == 0 ? newIndex - 1 : newIndex;
    }
}
