package unnamed;

import java.util.HashSet;

/**
 * Helper widget that measures its widgets and keeps spacing, margin and offset values.
 */
public class WidgetLayoutSolver extends p2 {
    private int minWidth = 0;
    private int minHeight = 0;
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    private int leftMargin = 0;
    private int rightMargin = 0;
    private int resolvedLeft = 0;
    private int resolvedRight = 0;
    private boolean needsRecalculation = false;
    private int offsetX = 0;
    private int offsetY = 0;

    public int getOffsetY() {
        return offsetY;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getResolvedLeft() {
        return resolvedLeft;
    }

    public int getResolvedRight() {
        return resolvedRight;
    }

    public int getMinWidth() {
        return minWidth;
    }

    /**
     * A single request object is reused for every child measure, so each result must be read
     * before the next measure.
     */
    protected v2.a measureRequest = new v2.a();
    /**
     * Measures one child with the given behaviours and dimensions, then copies the results back
     * into the child.
     */
    protected void measureChild(k2 child, k2.b horizontalDimensionBehaviour, int horizontalDimension,
                                k2.b verticalDimensionBehaviour, int verticalDimension) {
        // The measurer is resolved lazily and cached, so this lookup runs only while the field is
        // null.
        while (this.measurer == null && this.M() != null) {
            this.measurer = ((l2)this.M()).M1();
        }

        this.measureRequest.d = horizontalDimensionBehaviour;
        this.measureRequest.e = verticalDimensionBehaviour;
        this.measureRequest.f = horizontalDimension;
        this.measureRequest.g = verticalDimension;

        this.measurer.b(child, this.measureRequest);
        child.o1(this.measureRequest.h);
        child.P0(this.measureRequest.i);
        child.O0(this.measureRequest.k);
        child.E0(this.measureRequest.j);
    }


    v2.b measurer = null;

    /**
     * Measure all children that are not set to match constraint with a non-wrap default in both
     * directions, treating match constraint as wrap content, and update their size from this measure
     *
     * @return true if we were able to measure, false otherwise
     */
    protected boolean measureWrapChildren() {
        // Returns false without measuring anything when no measurer is reachable.
        v2.b prevMeasurer = this.d0 != null? ((l2) d0).M1() : null;

        if (prevMeasurer == null) {
            return false;
        }

        for (int i = 0; i < W0; i++) {
            k2 child = V0[i];
            if (child == null || (child instanceof n2)) {
                continue;
            }

            k2.b dimensionBehaviourX = child.w(0);
            k2.b dimensionBehaviourY = child.w(1);
            k2.b matchConstraint = k2.b.MATCH_CONSTRAINT;
            // Children that match constraint in both directions, with neither x nor y equal to 1,
            // are left unmeasured.
            boolean measured = dimensionBehaviourX == matchConstraint && child.x != 1
                    && dimensionBehaviourY == matchConstraint && child.y != 1;
            if (!measured) {
                // Any remaining match-constraint dimension is measured as wrap content.
                if (dimensionBehaviourX == matchConstraint) {
                    dimensionBehaviourX = k2.b.WRAP_CONTENT;
                }
                if (dimensionBehaviourY == matchConstraint) {
                    dimensionBehaviourY = k2.b.WRAP_CONTENT;
                }

                 measureRequest.d = dimensionBehaviourX;
                 measureRequest.e = dimensionBehaviourY;
                 measureRequest.f = child.Y();
                 measureRequest.g = child.z();

                prevMeasurer.b(child, measureRequest);
                child.o1(measureRequest.h);
                child.P0(measureRequest.i);

                child.E0(measureRequest.j);
            }
        }
        return true;
    }

    public boolean isNeedsRecalculation() {
        return needsRecalculation;
    }

    protected void setNeedsRecalculation(boolean needsRecalculation) {
        this.needsRecalculation = needsRecalculation;
    }

    public void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public void resetAllSizes(int size) {
        // The resolved left and right values are not touched here.
        minWidth = horizontalSpacing = size;
        minHeight = verticalSpacing = size;
        leftMargin = rightMargin = size;
    }

    public void setMinHeight(int v) {
        minHeight = v;
    }

    public void setRightMargin(int v) {
        rightMargin = v;
    }

    public void setHorizontalSpacing(int v) {
        // Also overwrites resolvedLeft. A later swapMargins call replaces it again only when a
        // margin is positive.
        resolvedLeft = horizontalSpacing = v;
    }

    public void setVerticalSpacing(int v) {
        // Also overwrites resolvedRight. A later swapMargins call replaces it again only when a
        // margin is positive.
        resolvedRight = verticalSpacing = v;
    }

    public void setLeftMargin(int v) {
        // Sets both resolved sides to the left margin, before any RTL swap.
        resolvedRight = resolvedLeft = leftMargin = v;
    }

    public void onSetBounds(int left, int top, int width, int height) {
        // no-op by default
    }

    public void setMinWidth(int v) {
        minWidth = v;
    }

    @Override
    public void c(l2 container) {
        invalidateChildren();
    }

    /**
     * With both margins at zero or below, the resolved values stay as the setters left them. For
     * example, left 8 and right 0 in RTL give resolvedLeft 0 and resolvedRight 8.
     */
    public void swapMargins(boolean isRtl) {
        if (leftMargin > 0 || rightMargin > 0) {
            if (isRtl) {
                resolvedLeft = rightMargin;
                resolvedRight = leftMargin;
            } else {
                resolvedLeft = leftMargin;
                resolvedRight = rightMargin;
            }
        }
    }

    public void invalidateChildren() {
        for (int i = 0; i < W0; i++) {
            k2 child = V0[i];
            if (child == null) {
                continue;
            }

            child.Y0(true);
        }
    }

    /**
     * Only the first W0 slots are checked, and null slots are looked up like any other child.
     */
    public boolean containsAnyOf(HashSet<k2> holder) {
        for (int i = 0; i < W0; i++) {
            k2 child = V0[i];
            if (holder.contains(child)) {
                return true;
            }
        }

        return false;
    }
}
