/*
 * Groups a list of row controllers that are handled as one page and derives group-level flags from
 * them. The constructor calls refresh, which reads visibility and the header and footer flags from
 * the first page. refresh also marks the group complete only when no editable component is
 * mandatory. Validation outcomes are combined by keeping the most severe one: updatePageState
 * folds over outcomes that callers have recorded, while computeState asks each page directly.
 */
package com.belbemex.core.controllers.containers.gridlayout;

import com.belbemex.core.models.base.ComponentData;
import com.belbemex.core.models.base.gridlayout.GridColumnModel;
import com.belbemex.core.models.base.gridlayout.GridLayoutModel;
import com.belbemex.core.models.components.EditableComponentModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ValidationOutcome;

public class GridPageGroup {

    /**
     * May be null or empty; getName, containsPage, refresh and findMandatoryLevel guard for that
     * and fall back to null, false, no change or 0.
     */
    private ArrayList<GridRowController> pages;

    private ValidationOutcome state = ValidationOutcome.CORRECT;

    /**
     * Holds the outcomes recorded by updatePageState; entries for controllers outside pages are
     * stored but never read.
     */
    private HashMap<GridRowController, ValidationOutcome> pageStates = new HashMap<>();

    private boolean visible = true;

    /**
     * Stays false when pages is null or empty, because refresh then returns before setting it.
     */
    private boolean complete = false;

    private boolean showHeader = true;

    private boolean showFooter = true;

    GridPageGroup(ArrayList<GridRowController> pages) {
        this.pages = pages;
        refresh();
    }

    // 2 = a mandatory component, 1 = a component mandatory for the document, 0 = none
    private int findMandatoryLevel() {
        // Scans columns page by page and returns on the first editable component that is mandatory
        // (2) or mandatory for the document (1), so later components are never examined; e.g. a
        // document-mandatory field placed before a mandatory one yields 1.
        if (this.pages == null || this.pages.isEmpty()) {
            return 0;
        }

        for (GridRowController pageController : this.pages) {
            for (GridColumnModel columnModel : pageController.getModel().getGridColumnModels()) {
                List<ComponentData> componentDataList = columnModel.getComponents();
                if (componentDataList == null || componentDataList.isEmpty()) {
                    continue;
                }
                for (ComponentData componentData : componentDataList) {
                    if (componentData.getSupportsEditableForms()) {
                        // The mandatory flags are read only after loadPropertyString has filled
                        // the model from its property string.
                        EditableComponentModel componentModel = ComponentData.create(componentData, EditableComponentModel.class);
                        componentModel.loadPropertyString();
                        if (componentModel.isMandatory()) {
                            return 2;
                        } else if (componentModel.isMandatoryForDocument()) {
                            return 1;
                        }
                    }
                }
            }
        }
        return 0;
    }

    public ArrayList<GridRowController> getPages() {
        return pages;
    }

    String getName() {
        if (this.pages == null || this.pages.isEmpty()) {
            return null;
        }
        return this.pages.get(0).getModel().getName();
    }

    boolean containsPage(GridRowController controller) {
        if (this.pages == null || this.pages.isEmpty()) {
            return false;
        }
        for (GridRowController page : this.pages) {
            // Compares by identity, not equals, so only the same controller instance matches.
            if (page == controller) {
                return true;
            }
        }
        return false;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isVisible() {
        return visible;
    }

    void refresh() {
        if (this.pages == null || this.pages.size() <= 0) {
            return;
        }

        // Visibility, header and footer come only from the first page.
        this.visible = this.pages.get(0).getModel().isPageVisible();

        if (this.visible) {
            // Expects the first page to have at least one column model; if that column has no
            // layout model, both flags keep their previous values, which start as true.
            GridLayoutModel gridLayoutModel = this.pages.get(0).getModel().getGridColumnModels().get(0).getGridLayoutModel();
            if (gridLayoutModel != null) {
                showHeader = !gridLayoutModel.isRemoveParentGridHeader();
                showFooter = !gridLayoutModel.isRemoveParentGridFooter();
            }
        } else {
            // A hidden group shows neither header nor footer, whatever the layout model says.
            showHeader = false;
            showFooter = false;
        }

        complete = findMandatoryLevel() == 0;
    }

    ValidationOutcome updatePageState(GridRowController gridRowController, ValidationOutcome newPageState) {
        // The outcome is recorded before the fold, so it counts when the controller is one of
        // pages.
        pageStates.put(gridRowController, newPageState);
        ValidationOutcome computedState = ValidationOutcome.CORRECT;
        for (GridRowController page : pages) {
            ValidationOutcome pageState = pageStates.get(page);
            // Pages with no recorded outcome are skipped, so a group with nothing recorded yields
            // CORRECT.
            if (pageState == null) {
                continue;
            }
            if (pageState.isMoreSevereThan(computedState)) {
                computedState = pageState;
            }
        }
        return computedState;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    boolean isFooterShown() {
        return showFooter;
    }

    boolean isHeaderShown() {
        return showHeader;
    }

    ValidationOutcome computeState() {
        // Reads each page's own validation state rather than the recorded map, and stores the
        // result in state.
        ValidationOutcome computedState = ValidationOutcome.CORRECT;
        for (GridRowController page : pages) {
            ValidationOutcome pageState = page.getValidationState();
            if (pageState.isMoreSevereThan(computedState)) {
                computedState = pageState;
            }
        }
        this.state = computedState;
        return computedState;
    }
}
