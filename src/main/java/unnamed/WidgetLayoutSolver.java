/*
 * Measures child widgets through the parent ConstraintWidgetContainer's measurer: it fills the
 * shared measureRequest and copies the measured width, height and baseline back onto each child.
 * The margin setters and swapMargins keep resolvedLeft and resolvedRight, which the getters
 * expose, in step with leftMargin and rightMargin, and swapMargins flips them for right-to-left
 * layout. updateConstraints marks every non-null child as inside a virtual layout.
 */
package unnamed;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.solver.widgets.Guideline;
import androidx.constraintlayout.solver.widgets.VirtualLayout;
import androidx.constraintlayout.solver.widgets.analyzer.BasicMeasure;
import java.util.HashSet;

/**
 * Helper widget that measures its widgets and keeps spacing, margin and offset values.
 */
public class WidgetLayoutSolver extends VirtualLayout {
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
     * One Measure object is reused for every measure call, so after a call it holds the last
     * child's request and results.
     */
    protected BasicMeasure.Measure measureRequest = new BasicMeasure.Measure();
    protected void measureChild(ConstraintWidget child, ConstraintWidget.DimensionBehaviour horizontalDimensionBehaviour, int horizontalDimension,
                                ConstraintWidget.DimensionBehaviour verticalDimensionBehaviour, int verticalDimension) {
        // The measurer is taken from the parent on first use and cached; the parent must be a
        // ConstraintWidgetContainer.
        if (this.measurer == null && this.getParent() != null) {
            this.measurer = ((ConstraintWidgetContainer)this.getParent()).getMeasurer();
        }

        this.measureRequest.horizontalBehavior = horizontalDimensionBehaviour;
        this.measureRequest.verticalBehavior = verticalDimensionBehaviour;
        this.measureRequest.horizontalDimension = horizontalDimension;
        this.measureRequest.verticalDimension = verticalDimension;

        this.measurer.measure(child, this.measureRequest);
        child.setWidth(this.measureRequest.measuredWidth);
        child.setHeight(this.measureRequest.measuredHeight);
        child.setHasBaseline(this.measureRequest.measuredHasBaseline);
        child.setBaselineDistance(this.measureRequest.measuredBaseline);
    }


    /**
     * Filled lazily by measureChild; measureWrapChildren ignores it.
     */
    BasicMeasure.Measurer measurer = null;

    /**
     * Measure all children that are not set to match constraint with a non-wrap default in both
     * directions, treating match constraint as wrap content, and update their size from this measure
     *
     * @return true if we were able to measure, false otherwise
     */
    protected boolean measureWrapChildren() {
        // Reads the parent's measurer afresh on each call and returns false when there is no
        // parent or the parent has no measurer.
        BasicMeasure.Measurer prevMeasurer = this.mParent != null? ((ConstraintWidgetContainer) mParent).getMeasurer() : null;

        if (prevMeasurer == null) {
            return false;
        }

        for (int i = 0; i < mWidgetsCount; i++) {
            ConstraintWidget child = mWidgets[i];
            if (child == null || (child instanceof Guideline)) {
                continue;
            }

            ConstraintWidget.DimensionBehaviour dimensionBehaviourX = child.getDimensionBehaviour(0);
            ConstraintWidget.DimensionBehaviour dimensionBehaviourY = child.getDimensionBehaviour(1);
            ConstraintWidget.DimensionBehaviour matchConstraint = ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
            // True only when both axes are match-constraint with a default other than 1, and those
            // children are skipped. A child with match-constraint width (default 0) and fixed
            // height is measured, with its width treated as wrap content.
            boolean measured = dimensionBehaviourX == matchConstraint && child.mMatchConstraintDefaultWidth != 1
                    && dimensionBehaviourY == matchConstraint && child.mMatchConstraintDefaultHeight != 1;
            if (!measured) {
                if (dimensionBehaviourX == matchConstraint) {
                    dimensionBehaviourX = ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
                }
                if (dimensionBehaviourY == matchConstraint) {
                    dimensionBehaviourY = ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
                }

                 measureRequest.horizontalBehavior = dimensionBehaviourX;
                 measureRequest.verticalBehavior = dimensionBehaviourY;
                 // The child's current size is sent as the requested dimensions.
                 measureRequest.horizontalDimension = child.getWidth();
                 measureRequest.verticalDimension = child.getHeight();

                prevMeasurer.measure(child, measureRequest);
                child.setWidth(measureRequest.measuredWidth);
                child.setHeight(measureRequest.measuredHeight);

                // Unlike measureChild, the baseline flag is not copied here.
                child.setBaselineDistance(measureRequest.measuredBaseline);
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

    /**
     * Sets the size, spacing and margin fields, but leaves resolvedLeft, resolvedRight and the
     * offsets unchanged.
     */
    public void resetAllSizes(int size) {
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
        // resolvedLeft is overwritten as well, so setLeftMargin(8) followed by
        // setHorizontalSpacing(4) leaves resolvedLeft at 4.
        resolvedLeft = horizontalSpacing = v;
    }

    public void setVerticalSpacing(int v) {
        // resolvedRight is overwritten as well, in the same way as resolvedLeft in
        // setHorizontalSpacing.
        resolvedRight = verticalSpacing = v;
    }

    public void setLeftMargin(int v) {
        // Both resolved sides take the left margin value until swapMargins runs.
        resolvedRight = resolvedLeft = leftMargin = v;
    }

    public void onSetBounds(int left, int top, int width, int height) {
        // no-op by default
    }

    public void setMinWidth(int v) {
        minWidth = v;
    }

    @Override
    public void updateConstraints(ConstraintWidgetContainer container) {
        invalidateChildren();
    }

    /**
     * Acts only when a margin is positive; with left 8, right 0 and isRtl, resolvedLeft becomes 0
     * and resolvedRight becomes 8. With both margins at zero, the resolved values keep whatever
     * the setters wrote.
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
        for (int i = 0; i < mWidgetsCount; i++) {
            ConstraintWidget child = mWidgets[i];
            if (child == null) {
                continue;
            }

            // Null slots are skipped, and every other child in the first mWidgetsCount slots is
            // flagged.
            child.setInVirtualLayout(true);
        }
    }

    /**
     * Only the first mWidgetsCount slots are checked, and null slots are looked up like any other child.
     */
    public boolean containsAnyOf(HashSet<ConstraintWidget> holder) {
        for (int i = 0; i < mWidgetsCount; i++) {
            ConstraintWidget child = mWidgets[i];
            if (holder.contains(child)) {
                return true;
            }
        }

        return false;
    }
}
