package unnamed;

import androidx.constraintlayout.solver.Cache;
import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import java.util.ArrayList;

public class TreeNode extends ConstraintWidget {
    public ArrayList<ConstraintWidget> children = new ArrayList<ConstraintWidget>();

    /**
     * Add a constraint widget to the tree
     *
     * @param child to be added
     */
    public void addChild(ConstraintWidget child) {
        children.add(child);
        // Any previous parent must be a TreeNode, or the cast fails. Removal resets the child, so
        // setParent must come afterwards.
        if (child.getParent() != null) { // we have a parent: remove
            ((TreeNode) child.getParent()).removeChild(child);
        }
        child.setParent(this); // set the new parent: this
    }

    @Override
    public void reset() {
        children.clear();
        super.reset();
    }

    /**
     * Return the list of children
     *
     * @return a list of children
     */
    public ArrayList<ConstraintWidget> getChildren() {
        return children;
    }

    /**
     * Refresh all children and sub children.
     */
    public void refreshChildren() {
        if (children == null) {
            return;
        }
        final int count = children.size();
        // Only recurses into nested trees; leaf widgets are left as they are.
        for (int i = 0; i < count; i++) {
            ConstraintWidget child = children.get(i);
            if (child instanceof TreeNode) {
                ((TreeNode) child).refreshChildren();
            }
        }
    }

    /**
     * Remove a constraint widget from this tree
     *
     * @param child the child to remove
     */
    public void removeChild(ConstraintWidget child) {
        children.remove(child);
        child.reset();
    }

    /**
     * Clear the list of children
     */
    public void clearChildren() {
        children.clear();
    }

    @Override
    public void resetSolverVariables(Cache widgets) {

        // The reset cascades through every child widget.
        super.resetSolverVariables(widgets);
        int count = children.size();
        for (int i = 0; i < count; i++) {
            ConstraintWidget child = children.get(i);
            child.resetSolverVariables(widgets);
        }
    }
}
