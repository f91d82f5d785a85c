package unnamed;

import com.belbemex.core.controllers.containers.gridlayout.GridColumnController;
import com.belbemex.core.controllers.containers.gridlayout.GridRowController;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.models.base.ComponentData;
import com.belbemex.core.models.base.gridlayout.GridBodyModel;
import com.belbemex.core.models.base.gridlayout.GridColumnModel;
import com.belbemex.core.models.base.gridlayout.GridFooterModel;
import com.belbemex.core.models.base.gridlayout.GridHeaderModel;
import com.belbemex.core.models.base.gridlayout.GridLayoutModel;
import com.belbemex.core.models.base.gridlayout.GridRowModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * TargetResolver provides a number of functions to resolve component based action and operation targets.
 *
 * Resolution will match ids of related controller, parent controller and their children including those children
 * found in GridLayouts.
 */
class TargetResolver {

    /**
     * The registry used to find related, parent and hierarchy related component controllers
     */
    private ViewRegistry finder;

    /**
     * Constructs the target resolver with a specific {@link ViewRegistry}
     * @param finder the registry used to find related, parent and hierarchy related component controllers
     */
    TargetResolver(ViewRegistry finder) {
        // The registry is kept as given and used for every lookup.
        this.finder = finder;
    }

    /**
     * Returns true if the provided id matches any of the row ids.
     *
     * <br/>Checks the row id, any column ids, any component ids contained in the columns or any component ids contained in
     * the header, body or footer of any grid layout included in a column.
     *
     * @param id the id to look for.
     * @param componentController the component controller to be searched.
     * @return true if the id identifies this row. False otherwise.
     */
    private static boolean matchesRowId(String id, ComponentController componentController) {
        GridRowModel rowModel = null;
        GridRowController rowController = null;

        // A row itself, a column inside a row, or a component inside a column all resolve to the
        // enclosing row. Any other controller never matches.
        if (componentController instanceof GridRowController) {
            rowController = (GridRowController) componentController;
        } else if (componentController instanceof GridColumnController) {
            // Assumes a grid column's parent is a GridRowController, otherwise this cast throws.
            rowController = (GridRowController) componentController.getParent();
        } else {
            final ComponentController parent = componentController.getParent();
            if (parent instanceof GridColumnController) {
                rowController = (GridRowController) parent.getParent();
            }
        }

        if (rowController != null) {
            // Assumes a row controller's model is a GridRowModel.
            rowModel = (GridRowModel) rowController.getModel();
            return rowContainsId(id, rowModel);
        }

        return false;
    }

    /**
     * Returns true if the row model or any subcomponent of it match the provided id.
     *
     * <br/>Checks the row id, any column ids, any component ids contained in the columns or any component ids contained in
     * the header, body or footer of any grid layout included in a column.
     *
     * @param id the id to search for
     * @param row the row to search
     * @return true if the id identifies this row or a sub-component. False otherwise.
     */
    private static boolean rowContainsId(final String id, final GridRowModel row) {
        // id must be non-null, since it is dereferenced here.
        if (id.equals(row.getId())) {
            return true;
        }

        final List<GridColumnModel> columns = row.getGridColumnModels();
        if (columns != null) {
            for (GridColumnModel column : columns) {
                if (id.equals(column.getId())) {
                    return true;
                }
                List<ComponentData> components = column.getComponents();
                if (components != null) {
                    for (ComponentData component : components) {
                        if (id.equals(component.getInstanceId())) {
                            return true;
                        }
                    }
                }
                final GridLayoutModel layout = column.getGridLayoutModel();
                if (layout != null) {
                    final GridBodyModel gridBody = layout.getGridBodyModel();
                    if (gridBody != null) {
                        if (id.equals(gridBody.getId())) {
                            return true;
                        }
                        // Recurses through anyRowContainsId into nested grids, so the search depth
                        // follows the nesting of grid layouts.
                        if (anyRowContainsId(id, gridBody.getGridRowModels())) {
                            return true;
                        }
                    }
                    final GridHeaderModel gridHeader = layout.getGridHeaderModel();
                    if (gridHeader != null) {
                        if (id.equals(gridHeader.getId())) {
                            return true;
                        }
                        if (anyRowContainsId(id, gridHeader.getGridRowModels())) {
                            return true;
                        }
                    }
                    final GridFooterModel gridFooter = layout.getGridFooterModel();
                    if (gridFooter != null) {
                        if (id.equals(gridFooter.getId())) {
                            return true;
                        }
                        if (anyRowContainsId(id, gridFooter.getGridRowModels())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true if the provided rows contain the id somewhere in them or any sub-component.
     *
     * <br/>Checks the row id, any column ids, any component ids contained in the columns or any component ids contained in
     * the header, body or footer of any grid layout included in a column.
     *
     * @param id the id to search for
     * @param rows a collection of rows
     * @return true if any of the rows of any of their sub-components identify with the provided id. False otherwise.
     */
    private static boolean anyRowContainsId(final String id, final List<GridRowModel> rows) {
        // A null rows list simply yields false.
        if (rows != null) {
            for (GridRowModel row : rows) {
                if (rowContainsId(id, row)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds and returns a collection of targets matching the provided related component id from the provided source controller.
     *
     * <br/>Uses relation based and id name based resolution to identify the the possible targets. Will use a variety of methods
     * to identify rows with sub components, parents of those rows, parent of this controller.  Will use the parent of this
     * controller's parent controller, if a grid column.
     *
     * @param thisController the component controller to start building the relation
     * @param relatedComponentId a component id used to identify one or more component controller targets.
     * @return a set of component controllers possibly identified by the provided id. If no controllers can be found, an empty
     * set is returned
     */
    Set<ComponentController> findActionTargets(ComponentController thisController, String relatedComponentId) {

        // A null id yields a new empty set rather than null.
        if (relatedComponentId == null) {
            return new HashSet<>();
        }

        // An id equal to this controller's own key returns just this controller.
        if (relatedComponentId.equals(thisController.computeKey())) {
            final HashSet<ComponentController> set =  new HashSet<>();
            set.add(thisController);
            return set;
        }

        // A single related match takes precedence over all broader searches.
        final ComponentController result = finder.findMatchingRelated(thisController, relatedComponentId);
        if (result != null) {
            final HashSet<ComponentController> set = new HashSet<>(1);
            set.add(result);
            return set;
        }

        // Look for a target among the related controllers of this controller or its parent
        ComponentController controllerOrParentController = thisController;
        // Leaf components search from their parent, and a grid column is skipped in favour of its
        // own parent.
        if(!thisController.hasChildren()){
        	//if the current component can not have children then the parent is of interest
        	controllerOrParentController = thisController.getParent();
        	if(controllerOrParentController instanceof GridColumnController){
        		//for a grid column, the column's parent controller is inspected instead
        		controllerOrParentController = controllerOrParentController.getParent();
        	}
        }
        final Set<ComponentController> targets = finder.findRelated(controllerOrParentController, relatedComponentId);
        if (!targets.isEmpty()) {
            return targets;
        }

        // An id belonging to the surrounding grid row yields no target
        if (matchesRowId(relatedComponentId, thisController)) {
            return new HashSet<>();
        }
        
        // Last resort. The set returned here may be empty.
        final Set<ComponentController> matching = finder.findMatching(thisController, relatedComponentId);
        if (matching.isEmpty()) {
            LogUtil.warn(this, "action target cannot be found: " + relatedComponentId);
            finder.findMatching(thisController, relatedComponentId);
        }

        return matching;
    }

    /**
     * Finds and returns a single component controller matching the provided component id starting with the provided controller.
     *
     * <br/>Returns the provided controller if it identifies with the id. If not, attempts to find a list of controllers
     * matching the provided id at the current level of the controller or parent controller. If that is empty attempts to find a
     * closely related component. The result should be a single component, but if many exists only the first is returned.
     *
     * @param thisController the component controller to begin the operation target search
     * @param componentId the id representing the target component
     * @return a controller matching the provided component id, or null if none is found
     */
    ComponentController findOperationTarget(ComponentController thisController, String componentId) {
        // componentId must be non-null, since it is dereferenced here.
        if (componentId.equals(thisController.computeKey())) {
            return thisController;
        }
        
        // Look for a target among the related controllers of this controller or its parent
        ComponentController controllerOrParentController = thisController;
        if(!thisController.hasChildren()){
        	//if the current component can not have children then the parent is of interest
        	controllerOrParentController = thisController.getParent();
        	if(controllerOrParentController instanceof GridColumnController){
        		//for a grid column, the column's parent controller is inspected instead
        		controllerOrParentController = controllerOrParentController.getParent();
        	}
        }
        
        Set<ComponentController> targets = finder.findRelated(controllerOrParentController, componentId);

        // Falls back to findMatching only when nothing related was found.
        if (targets.isEmpty()) targets = finder.findMatching(thisController, componentId);

        if (targets.isEmpty()) {
            LogUtil.warn(this, "operation target cannot be found: " + componentId);
            return null;
        }

        if (targets.size() > 1) {
            LogUtil.warn(this, "operation target is not unique: " + componentId);
        }

        // With several matches, a warning is logged and the first in the set's iteration order is
        // returned.
        return targets.iterator().next();
    }

}
