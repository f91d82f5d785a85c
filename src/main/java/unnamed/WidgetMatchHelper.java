/*
 * Resolves match-parent widgets directly inside their container. For each axis where the container
 * is not wrap-content and the widget is match-parent, both edges are pinned by equalities to the
 * near margin and to the container size minus the far margin, the resolution is set to 2, and the
 * edges are stored. hasFlag is a bit test.
 */
package unnamed;

public class WidgetMatchHelper {
	static boolean[] visitedFlags = new boolean[3];

	static void applyMatchParentConstraints(LayoutHost container, ConstraintWidgetOwner system, ConstraintWidget widget) {
		// Reset first, so an axis that is not resolved here stays -1.
		widget.horizontalResolution = -1;
		widget.verticalResolution = -1;
		if (container.dimensionBehaviour[0] != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT && widget.dimensionBehaviour[0] == ConstraintWidget.DimensionBehaviour.MATCH_PARENT) {
			int leftPosition = widget.leftAnchor.margin;
			// For example, width 400, left margin 10 and right margin 20 give edges at 10 and 380.
			int rightPosition = container.getWidth() - widget.rightAnchor.margin;
			widget.leftAnchor.variable = system.createAnchorVariable(widget.leftAnchor);
			widget.rightAnchor.variable = system.createAnchorVariable(widget.rightAnchor);
			system.addEquality(widget.leftAnchor.variable, leftPosition);
			system.addEquality(widget.rightAnchor.variable, rightPosition);
			widget.horizontalResolution = 2;
			widget.setHorizontalEdges(leftPosition, rightPosition);
		}
		if (container.dimensionBehaviour[1] != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT && widget.dimensionBehaviour[1] == ConstraintWidget.DimensionBehaviour.MATCH_PARENT) {
			int topPosition = widget.topAnchor.margin;
			int bottomPosition = container.getHeight() - widget.bottomAnchor.margin;
			widget.topAnchor.variable = system.createAnchorVariable(widget.topAnchor);
			widget.bottomAnchor.variable = system.createAnchorVariable(widget.bottomAnchor);
			system.addEquality(widget.topAnchor.variable, topPosition);
			system.addEquality(widget.bottomAnchor.variable, bottomPosition);
			// 8 is View.GONE
			if (widget.baselineDistance > 0 || widget.getVisibility() == 8) {
				widget.baselineAnchor.variable = system.createAnchorVariable(widget.baselineAnchor);
				// The baseline sits baselineDistance below the top edge.
				system.addEquality(widget.baselineAnchor.variable, topPosition + widget.baselineDistance);
			}
			widget.verticalResolution = 2;
			widget.setVerticalEdges(topPosition, bottomPosition);
		}
	}

	public static final boolean hasFlag(int bag, int flag){
		// True only when every bit of flag is set in bag, so hasFlag(6, 4) is true, hasFlag(6, 5)
		// is false, and a zero flag is always true.
		return (bag & flag) == flag;
	}
}
