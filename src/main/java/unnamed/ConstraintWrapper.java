/*
 * Sizes a widget from its own inset values plus its first child, then adjusts that size by the
 * width and height modes. Width is getResolvedLeft plus getResolvedRight and height is getMinWidth
 * plus getMinHeight, each raised to the widget's minimum size. When constraints are applied, the
 * first child is pinned to all four edges of this widget.
 */
package unnamed;

public class ConstraintWrapper extends WidgetLayoutSolver {
    @Override
    public void onSetBounds(int wMode, int wSize, int hMode, int hSize) {
        int resolvedLeft = getResolvedLeft();
        int resolvedRight = getResolvedRight();
        int minWidth = getMinWidth();
        int minHeight = getMinHeight();
        int width = resolvedLeft + resolvedRight + 0;
        int height = minWidth + minHeight + 0;
        // Only widgets[0] adds to the measured size.
        if (widgetsCount > 0) {
            width += widgets[0].getWidth();
            height += widgets[0].getHeight();
        }
        int maxWidth = Math.max(getMinimumWidth(), width);
        int maxHeight = Math.max(getMinimumHeight(), height);
        // Mode 1073741824 keeps wSize as given. Integer.MIN_VALUE caps the content size at wSize,
        // so content 120 with size 80 gives 80. Mode 0 takes the content size, and any other mode
        // gives 0. Height follows the same rules.
        if (wMode != 1073741824) {
            if (wMode == Integer.MIN_VALUE) {
                wSize = Math.min(maxWidth, wSize);
            } else if (wMode == 0) {
                wSize = maxWidth;
            } else {
                wSize = 0;
            }
        }
        if (hMode != 1073741824) {
            if (hMode == Integer.MIN_VALUE) {
                hSize = Math.min(maxHeight, hSize);
            } else if (hMode == 0) {
                hSize = maxHeight;
            } else {
                hSize = 0;
            }
        }
        setOffset(wSize, hSize);
        setWidth(wSize);
        setHeight(hSize);
        setNeedsRecalculation(widgetsCount > 0);
    }

    @Override
    public void applyConstraints(ConstraintWidgetOwner widgetOwner, boolean optimize) {
        super.applyConstraints(widgetOwner, optimize);
        // The child's old anchors are reset first, so only the four edge links to this widget
        // remain.
        if (widgetsCount > 0) {
            ConstraintWidget child = widgets[0];
            child.resetAnchors();
            child.connect(ConstraintAnchorHolder.AnchorType.LEFT, this, ConstraintAnchorHolder.AnchorType.LEFT);
            child.connect(ConstraintAnchorHolder.AnchorType.RIGHT, this, ConstraintAnchorHolder.AnchorType.RIGHT);
            child.connect(ConstraintAnchorHolder.AnchorType.TOP, this, ConstraintAnchorHolder.AnchorType.TOP);
            child.connect(ConstraintAnchorHolder.AnchorType.BOTTOM, this, ConstraintAnchorHolder.AnchorType.BOTTOM);
        }
    }
}
