/*
 * Splits the rows of a grid-layout form into pages at rows flagged with a page break, then drives
 * page-by-page navigation and a stepper widget in the host detail view. Once the host finishes
 * layout, a one-shot listener from attachToModel builds the page map, sets up the stepper and
 * opens either the restored step or the first visible page. Step requests arrive through select
 * and pass through tryGoToPage; in restoring mode moves are gated by canNavigateTo and
 * canPassCurrentPage, otherwise showPage simply toggles row visibility. Validation results are
 * mapped to page state codes 0, 1 or 2 and pushed into the inherited state map and the stepper,
 * while currentPage and furthestPage are shared by navigation, visibility handling and getCount.
 */
package com.belbemex.core.controllers.containers.gridlayout;

import android.widget.Toast;

import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.models.base.gridlayout.GridLayoutModel;
import com.belbemex.core.models.base.gridlayout.GridRowModel;
import com.belbemex.core.ui.CorePortalBaseActivity;
import com.belbemex.core.ui.BelbemexHubActivity;
import com.belbemex.core.views.containers.detailview.UIDetailViewStepper;
import com.belbemex.core.views.containers.detailview.UIHubDetailView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import unnamed.ComponentController;
import unnamed.ErrorDialogManager;
import unnamed.HubDetailController;
import unnamed.ResultCallback;
import unnamed.ValidationOutcome;
import unnamed.ViewRegistry;

//organizes a grid controller with pages
public class GridLayoutFormController extends GridStateTracker implements ComponentController.StateListener, ResultCallback {

    /**
     * Source of the form controller, view, activity and persisted selected step; nearly all UI
     * work here goes through it.
     */
    private HubDetailController host;


    /**
     * Keyed by zero-based page index with contiguous keys 0..size-1, so size()-1 is the last page;
     * TreeMap iteration keeps titles and stepper steps in page order.
     */
    private TreeMap<Integer, GridPageGroup> pageGroups = new TreeMap<Integer, GridPageGroup>();

    /**
     * -1 means no explicit start; the layout listener then picks the first visible page through
     * nextPageIndex.
     */
    private int startPage = -1;
    /**
     * -1 until a page is shown, which lets canPassCurrentPage allow the first move without
     * validation.
     */
    private int currentPage = -1;
    /**
     * Highest page index reached; seeds the sequential navigation check and the value reported by
     * getCount.
     */
    private int furthestPage = -1;

    /**
     * Stays null unless the form has more than one page, so each use is null-checked and
     * onRowStateChanged ignores rows until it exists.
     */
    private UIDetailViewStepper stepper;

    //Set to true when restoring a form.
    private boolean restoringMode;


    /**
     * restoringMode is only ever set here, so an edit session keeps gated navigation for the
     * controller's whole life.
     */
    public GridLayoutFormController(HubDetailController host) {
        this.host = host;

        if (host.isEditMode()) {
            restoringMode = true;
        }
    }

    /**
     * Returns null while the host has no form controller.
     */
    private GridLayoutModel getGridLayoutModel() {
        ComponentController controller = host.getGridLayoutForm();

        if (controller == null) {
            return null;
        }

        return (GridLayoutModel) controller.getModel();
    }

    /**
     * Null when there are no pages; that null is handed to populateSteppers unchanged.
     */
    private ArrayList<String> getPageTitles() {
        if (pageGroups == null || pageGroups.isEmpty()) {
            return null;
        }

        ArrayList<String> pageTitles = new ArrayList<String>();

        for (Map.Entry<Integer, GridPageGroup> entry : pageGroups.entrySet()) {
            GridPageGroup pageGroup = entry.getValue();
            String title = pageGroup.getName();
            pageTitles.add(title);
        }

        return pageTitles;
    }

    //sets an active page. If successful it shows it and hides all other pages.
    //Returns true if the page was shown.
    private boolean tryGoToPage(int index) {
        // Also rejects -1, which nextPageIndex returns when no later page is visible.
        if (index < 0 || index >= pageGroups.size()) {
            return false;
        }

        // The view is reset before any gating, so it happens even when navigation is then refused.
        host.resetView();

        CorePortalBaseActivity hostActivity = (CorePortalBaseActivity) host.getActivity();
        if (hostActivity == null) {
            return false;
        }
        ErrorDialogManager manager = hostActivity.getErrorDialogManager();

        // Feed errors are shown on every navigation attempt, whether or not the move succeeds.
        if (host.hasFeedErrors()) {
            manager.bindSource(this, null);
            manager.showErrors();
        }

        if (restoringMode) {
            //if currently on the selected page or we can navigate to this page
            if (currentPage == index) {
                // Returns false for the page already shown, so select skips the navigation and
                // stepper updates.
                return false;
            } else if (canNavigateTo(index)) {
                return advanceToPage(index);
            } else {
                // Reached when a visible page between furthestPage + 1 and the target is still
                // incomplete.
                Toast.makeText(host.getActivity(), "You cannot skip the page. Please follow the order to finish the form.", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            // Outside restoring mode pages are switched with no validation or step bookkeeping.
            return showPage(index);
        }
    }

    private void highlightCurrentStep() {
        if (stepper != null) {
            // Called before showPage changes currentPage, so it marks the page being left, not the
            // target.
            stepper.markComplete(currentPage);
        }
    }

    //mark all steps before the current one
    private void markPreviousSteps() {
        if (stepper != null) {
            // For example, with currentPage 3 this marks steps 0, 1 and 2 complete.
            for (int i = 0; i < currentPage; i++) {
                stepper.markComplete(i);
            }
        }
    }

    //show the page if the current page permits
    private boolean advanceToPage(int index) {
        // The page being left is revalidated; only after it passes are step highlight, page switch
        // and furthestPage updated.
        if (canPassCurrentPage()) {
            highlightCurrentStep();
            showPage(index);

            // furthestPage only grows here, and canNavigateTo and getCount rely on
            // this.
            if (currentPage > furthestPage) {
                furthestPage = currentPage;
            }

            // Persists the step so a later restore reopens this page.
            host.setSelectedStep(currentPage);

            //If showing the last visible page then enable refresh
            GridLayoutModel gridLayoutModel = getGridLayoutModel();

            if (gridLayoutModel != null) {
                // With save action position type 2, refresh is enabled only on the last visible
                // page: with pages 0..3 and page 3 hidden, finalPage is 2, so moving to page 2
                // enables refresh and any other page disables it; if no page is visible finalPage
                // stays 0.
                if (gridLayoutModel.getSaveActionPositionType() == 2) {
                    ArrayList<Integer> finalPageList = new ArrayList<Integer>(pageGroups.keySet());
                    Collections.reverse(finalPageList);

                    int finalPage = 0;

                    for (int pageIndex : finalPageList) {
                        GridPageGroup gridPageGroup = pageGroups.get(pageIndex);
                        if (gridPageGroup.isVisible()) {
                            finalPage = pageIndex;
                            break;
                        }
                    }

                    if (index == finalPage) {
                        host.setRefreshEnabled(true);
                    } else {
                        host.setRefreshEnabled(false);
                    }
                }
            }

            return true;
        } else {
            Toast.makeText(host.getActivity(), "All fields on this page must be completed", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    //handle showing and hiding pages
    private boolean showPage(int index) {
        // Same page counts as success, so select still refreshes navigation without touching row
        // visibility.
        if (currentPage == index) {
            return true;
        }

        for (Map.Entry<Integer, GridPageGroup> entry : pageGroups.entrySet()) {
            Integer key = entry.getKey();
            GridPageGroup group = entry.getValue();
            boolean groupVisible = group.isVisible();

            for (GridRowController gridRow : group.getPages()) {
                // key is an Integer and index an int, so == unboxes and compares values rather
                // than references.
                boolean pageVisible = (key == index);
                // A row is displayed only when it is on the target page, its group is visible and
                // the row itself is visible; setShown gets page membership alone.
                boolean pageShow = pageVisible && groupVisible && gridRow.isVisible();

                gridRow.setVisible(pageShow);
                gridRow.setShown(pageVisible); //also mark whether the row is on the current page
            }
        }

        currentPage = index;

        return true;
    }

    private void setupStepper() {
        // Tracker placement types 1 and 3 use the floating top stepper; any other value uses the
        // bottom one.
        GridLayoutModel controllerModel = host.getGridLayoutForm().getModel();
        boolean isFloatingTrackerVisible = controllerModel.getGridLayoutFormTrackerPlacementType() == 1 || controllerModel.getGridLayoutFormTrackerPlacementType() == 3;

        ((UIHubDetailView) host.getView()).populateSteppers(getPageTitles(), isFloatingTrackerVisible, this);

        if (isFloatingTrackerVisible) {
            stepper = host.getView().getTopStepper();
        } else {
            stepper = host.getView().getBottomStepper();
        }

        // Steps of hidden page groups start hidden so the stepper matches page visibility.
        if (pageGroups != null && !pageGroups.isEmpty()) {
            for (Map.Entry<Integer, GridPageGroup> entry : pageGroups.entrySet()) {
                Integer pageNum = entry.getKey();
                GridPageGroup pageGroup = entry.getValue();
                if (stepper != null) {
                    stepper.setStepVisible(pageNum, pageGroup.isVisible());
                }
            }
        }
    }

    //build the page structure
    private void buildPages() {
        GridLayoutModelController gridLayoutForm = host.getGridLayoutForm();

        // Paging needs a body controller with a first row group; otherwise nothing is built and
        // pageGroups stays empty.
        if (gridLayoutForm == null || gridLayoutForm.getBodyController() == null || gridLayoutForm.getBodyController().getFirstRowGroup() == null) {
            LogUtil.error(this, "Invalid grid setup for steps");
            return;
        }

        // Only form type 1 is split into pages; other types leave pageGroups empty, so the later
        // size checks skip the stepper and the listener only shows the grid.
        if (gridLayoutForm.getModel().getGridLayoutFormType() == 1) {
            ArrayList<GridRowController> rows = gridLayoutForm.getBodyController().getFirstRowGroup();
            boolean breakNextRow = false;

            if (rows != null && !rows.isEmpty()) {
                ArrayList<GridRowController> pageRows = new ArrayList<GridRowController>();
                GridPageGroup pageGroup = new GridPageGroup(pageRows);

                //start with index 0
                pageGroups.put(0, pageGroup);
                // Index of the page currently being filled; it increases by one per break, keeping
                // keys contiguous.
                int groupIdx = 0;
                for (int i = 0; i < rows.size(); i++) {
                    GridRowController row = rows.get(i);

                    //see if we should skip to the next page (except for first one)
                    if (i > 0) {
                        // The break flag of the first row is ignored so page 0 always starts with
                        // it; rows A, B, C, D with a break on C give page 0 = A, B and page 1 = C,
                        // D.
                        breakNextRow = ((GridRowModel) row.getModel()).isApplyPageBreak();
                    }

                    //if page break - add another page group
                    if (breakNextRow) {
                        groupIdx++;
                        // Rebinding pageRows sends this and every following row into the new page
                        // until the next break.
                        pageRows = new ArrayList<GridRowController>();
                        pageGroup = new GridPageGroup(pageRows);
                        pageGroups.put(groupIdx, pageGroup);
                    }

                    pageRows.add(row);
                }
            }
        }

        // A single page gets no stepper and no navigation setup.
        if (pageGroups.size() > 1) {
            for (Map.Entry<Integer, GridPageGroup> entry : pageGroups.entrySet()) {
                GridPageGroup group = entry.getValue();
                group.refresh();
            }

            setupStepper();
        }
    }

    //update the navigation panel with new page info
    private void updateNavigation() {
        // Null when currentPage is -1 or not a page key, in which case the grid flags are left
        // unchanged.
        GridPageGroup pageGroup = pageGroups.get(currentPage);
        if (pageGroup != null) {
            host.setGridEnabled(pageGroup.isHeaderShown());
            host.setGridEditable(pageGroup.isFooterShown());
        }
    }


    //update page status, both in the model and in the displays
    private void setPageStatus(Integer pageNum, int state) {
        // Codes follow onResult: 0 normal, 1 attention, 2 error.
        getStateMap().put(pageNum, state);
        if (stepper != null) {
            stepper.setStepValidation(pageNum, state);
        }

    }

    //query whether we can continue from this page
    private boolean canPassCurrentPage() {
        if (currentPage < 0) {//no page selected yet, allow the user to proceed
            return true;
        }

        GridPageGroup pageGroup = pageGroups.get(currentPage);
        // The outcome is recomputed rather than cached; any outcome ranked below PAGE_ERROR lets
        // the user leave the page.
        return pageGroup.computeState().isBelow(ValidationOutcome.PAGE_ERROR); //re-compute since page might have gone invalid
    }

    //query whether we can navigate to this page for editing
    private boolean canNavigateTo(int pageIndex) {
        GridLayoutModel model = getGridLayoutModel();
        if (model != null) {
            // Tracker type 1 allows any page; other types allow up to one page past furthestPage
            // and further only if each visible page in between is complete, e.g. furthestPage 1
            // and target 4 check pages 2 and 3, skipping hidden ones. A null model refuses
            // navigation.
            switch (model.getGridLayoutFormTrackerType()) {
                case 1:
                    return true;
                default:
                    if (pageIndex <= furthestPage + 1) {
                        return true;
                    }

                    for (int i = furthestPage + 1; i <= pageIndex - 1; i++) {
                        if (pageGroups.get(i).isVisible()) {
                            if (!pageGroups.get(i).isComplete()) {
                                return false;
                            }
                        }
                    }

                    return true;
            }
        }
        return false;
    }

    //get the index of the next visible page
    public int nextPageIndex() {
        //if has pages and not on the last page
        if (pageGroups != null && pageGroups.size() > 0 && currentPage != pageGroups.size() - 1) {
            // With currentPage -1 the scan starts at page 0, which is how the layout listener
            // finds the first visible start page.
            for (int i = currentPage + 1; i < pageGroups.size(); i++) {
                if (pageGroups.get(i).isVisible()) {
                    return i;
                }
            }
        }

        return -1;
    }

    //get the index of the previous visible page
    public int previousPageIndex() {
        // Returns -1 when on page 0 or before any page is shown.
        if (pageGroups != null && pageGroups.size() > 0 && currentPage > 0) {
            for (int i = currentPage - 1; i >= 0; i--) {
                if (pageGroups.get(i).isVisible()) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * The whole page's visibility is set from this single row's flag, and the page's step is shown
     * or hidden to match.
     */
    public void onRowStateChanged(GridRowController row, boolean visible) {
        //don't update stepper if not built.
        if (stepper == null) {
            return;
        }

        int page = indexOf(row);
        if (page == -1) {
            return;
        }

        pageGroups.get(page).setVisible(visible);

        //if row's page is current
        if (page == currentPage) {
            //if row is invisible
            if (!visible) {
                //if can jump to next - do it.
                int targetPage = nextPageIndex();
                // Prefer moving forward; fall back to the nearest earlier visible page.
                if (targetPage == -1) {
                    targetPage = previousPageIndex();
                }

                // advanceToPage can refuse when the current page fails validation, so the stepper
                // only moves on success.
                if (targetPage != -1 && advanceToPage(targetPage)) {
                    stepper.selectStepAt(targetPage);
                }
            }
        }

        stepper.setStepVisible(page, visible);
    }

    /**
     * Must be set before layout completes to affect the restore checks and getCount.
     */
    public void setFurthestPage(int furthestPage) {
        this.furthestPage = furthestPage;
    }

    /**
     * Only read by the layout listener, so it must be set before layout completes.
     */
    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public void attachToModel() {
        // The listener removes itself first, so pages are built once per registration.
        host.getManager().addLayoutListener(new ViewRegistry.LayoutListener() {

            // only once per construction
            @Override
            public void onLayoutComplete(ViewRegistry registry) {
                registry.removeLayoutListener(this);

                buildPages();

                if (pageGroups.size() > 1) {
                    if (restoringMode && host.getSelectedStep() != null) {
                        // getSelectedStep yields a boxed value that is unboxed here after the null
                        // check; from currentPage -1 validation always passes.
                        advanceToPage(host.getSelectedStep());
                        if (stepper != null) {
                            stepper.selectStepAt(currentPage);
                        }

                        GridLayoutModel gridLayoutModel = getGridLayoutModel();
                        if (gridLayoutModel != null) {
                            if (gridLayoutModel.getGridLayoutFormTrackerType() == 2) {
                                // Tracker type 2 also marks every step before the restored page as
                                // complete.
                                markPreviousSteps();
                            }
                        }
                    } else {
                        if (startPage < 0) {
                            startPage = nextPageIndex();
                        }

                        // In restoring mode this still goes through canNavigateTo; outside it the
                        // page is simply shown.
                        tryGoToPage(startPage);
                        //update stepper
                        if (stepper != null) {
                            stepper.selectStepAt(startPage);
                        }
                    }

                    updateNavigation();
                }

                // The grid is shown and the state listener notified whether or not paging was set
                // up.
                host.showGrid();
                if (getListener() != null) {
                    getListener().onStateChanged();
                }
            }
        });
    }

    @Override
    public void onResult(Object payload) {
        // Forwards the current page index to the hub activity; the payload is not used.
        BelbemexHubActivity activity = (BelbemexHubActivity) host.getActivity();
        if (activity == null) {
            return;
        }

        activity.onResult(currentPage);
    }

    @Override
    public void onResult(ComponentController sender, ValidationOutcome result) {
        // Results from components that belong to no page are ignored.
        int page = indexOf(sender);
        if (page == -1) {
            return;
        }

        GridPageGroup group = pageGroups.get(page);
        // The group merges this row's result into a page outcome, which is mapped to WARNING = 1,
        // ERROR or PAGE_ERROR = 2 and anything else 0.
        ValidationOutcome res = group.updatePageState((GridRowController) sender, result);

        int state = 0; //normal
        switch (res) {
            case WARNING:
                state = 1; //attention
                break;
            case ERROR:
            case PAGE_ERROR:
                state = 2; //error
                break;
        }

        setPageStatus(page, state);
    }

    @Override
    public void prepareSelection() {
        // All page states are cleared, then the current page is reset to normal, which also
        // refreshes its step.
        getStateMap().clear();

        if (currentPage >= 0) {
            setPageStatus(currentPage, 0);
        }
    }

    @Override
    public int getCurrentIndex() {
        return currentPage;
    }

    @Override
    public int getCount() {
        // Returns a page index, not a count. In restoring mode with tracker type 2 it scans past
        // furthestPage for the first visible incomplete page: size 5, furthestPage 1, page 2
        // complete, page 3 hidden, page 4 incomplete gives 4; if all later visible pages are
        // complete but the last is hidden, it falls back to furthestPage. Other tracker types in
        // restoring mode give -1.
        GridLayoutModel model = getGridLayoutModel();
        if (restoringMode && model != null) {
            if (model.getGridLayoutFormTrackerType() == 2) {
                if (furthestPage == pageGroups.size() - 1) {
                    return furthestPage;
                }

                for (int index = furthestPage + 1; index <= pageGroups.size() - 1; index++) {
                    if (pageGroups.get(index).isVisible()) {
                        if (pageGroups.get(index).isComplete()) {
                            if (index == pageGroups.size() - 1) {
                                return index;
                            }
                        } else {
                            return index;
                        }
                    }
                }

                return furthestPage;
            } else {
                return -1;
            }
        }

        return furthestPage;
    }

    @Override
    public int indexOf(ComponentController sender) {
        // The walk up from sender only checks that a row exists in the chain; the row used is
        // sender itself or its nearest row ancestor, and the first group containing it supplies
        // the page, else -1.
        ComponentController next = sender; //so the sender is not lost for later use

        while (next != null) {
            if (next instanceof GridRowController) {
                for (Map.Entry<Integer, GridPageGroup> entry : pageGroups.entrySet()) {
                    GridPageGroup group = entry.getValue();
                    GridRowController row;
                    if (sender instanceof GridRowController) {
                        row = (GridRowController) sender;
                    } else {
                        ComponentController ancestor = sender.getParent();
                        while (!(ancestor instanceof GridRowController)) {
                            if (ancestor == null) {
                                return -1;
                            }
                            ancestor = ancestor.getParent();
                        }
                        row = (GridRowController) ancestor;
                    }

                    if (group.containsPage(row)) {
                        return entry.getKey();
                    }
                }
            }

            next = next.getParent();
        }

        return -1;
    }

    @Override
    public boolean canSelect(int page) {
        // A page is selectable only when its group reports it complete.
        return pageGroups.get(page).isComplete();
    }

    @Override
    public boolean select(int index, boolean necessary) {
        // When necessary is false the stepper selection is left unchanged; navigation flags are
        // updated either way after a successful move.
        if (tryGoToPage(index)) {

            updateNavigation();

            if (necessary) {
                if (stepper != null) {
                    stepper.selectStepAt(index);

                }
            }



            return true;
        }

        return false;
    }
}
