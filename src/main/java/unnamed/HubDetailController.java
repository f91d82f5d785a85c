/*
 * Drives a screen that shows one hub document and lets the user edit and save it. A hub assembly
 * is bound to a detail view, and that binding picks the layout variant. Rendering then attaches
 * behaviours and calculations to the view registry, builds the grid layout form and places the
 * navigation bar. Edit mode, the restored grid step and the feed errors are fields that rendering,
 * saving and refreshing all read. A save recalculates values, drops hidden fields, blocks while
 * uploads run and validates before running the caller's action. A refresh fetches the collection
 * again and rebinds it through the same path the constructor uses.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.belbemex.core.ResourceIds;
import com.belbemex.core.communication.ApiErrorHandler;
import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.CachingCommsBroker;
import com.belbemex.core.communication.api.hubdata.GetHubCollection;
import com.belbemex.core.communication.api.hubdata.GetHubCollectionByDataId;
import com.belbemex.core.controllers.components.editable.imageimport.FileUploadDataValue;
import com.belbemex.core.controllers.containers.gridlayout.GridBodyController;
import com.belbemex.core.controllers.containers.gridlayout.RecyclerBodyController;
import com.belbemex.core.controllers.containers.gridlayout.GridLayoutModelController;
import com.belbemex.core.controllers.containers.gridlayout.GridLayoutFormController;
import com.belbemex.core.controllers.containers.gridlayout.GridLayoutHelper;
import com.belbemex.core.controllers.containers.gridlayout.GridRowController;
import com.belbemex.core.controllers.containers.gridlayout.GridStateTracker;
import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.helpers.HubAssemblyRegistry;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.editableform.TapDismissListener;
import com.belbemex.core.helpers.editableform.EditableFormController;
import com.belbemex.core.helpers.editableform.SelectionBanner;
import com.belbemex.core.models.base.DataValue;
import com.belbemex.core.models.base.detailview.HubDetail;
import com.belbemex.core.models.base.gridlayout.GridLayoutModel;
import com.belbemex.core.models.behaviour.Behaviour;
import com.belbemex.core.models.behaviour.TriggerHandler;
import com.belbemex.core.models.calculation.HubCalculationSource;
import com.belbemex.core.models.hub.Hub;
import com.belbemex.core.models.hub.HubAssembly;
import com.belbemex.core.models.hub.HubCollection;
import com.belbemex.core.models.hub.HubCollectionResults;
import com.belbemex.core.models.hub.HubData;
import com.belbemex.core.models.hub.HubNavigationModel;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.CoreDetailActivity;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.ui.CorePortalBaseActivity;
import com.belbemex.core.views.containers.HubNavigationView;
import com.belbemex.core.views.containers.detailview.UIHubDetailView;
import com.belbemex.core.views.containers.gridlayout.UIGridLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.concurrent.CancellationException;

/**
 * Root node of a component tree for one hub detail. It listens to grid step changes to re-select a
 * stored step, and any result it receives through onResult triggers a full refresh from the
 * server.
 */
public class HubDetailController extends ComponentController<HubDetail, UIHubDetailView> implements ResultCallback, GridStateTracker.StateListener {

    /**
     * Fixed at construction. It only matters for a non-pinned paging layout, where it picks layout
     * variant 4 instead of 2.
     */
    private final boolean compactMode;
    /**
     * The first hub data of the bound assembly. A null value or null id means no stored document,
     * which changes the refresh request and the key built in computeKey.
     */
    private HubData hubData;
    private Hub hub;
    /**
     * API feed errors from the assembly. A non-empty list blocks entering edit mode and is shown
     * through the portal's error dialog manager.
     */
    private List<String> feedErrors;
    private String hubName;
    private String hubSchemaId;
    private boolean editMode;
    private EditableFormController editableFormHelper;
    /**
     * Grid step to reopen, where 0 means none. It is written to the bundle in saveState, read back
     * in onRender and re-applied whenever the grid state changes.
     */
    private int stepNumber = 0;
    /**
     * Only created in onRender when the grid layout form type is 1, so it stays null for other
     * form types.
     */
    private GridLayoutFormController gridLayoutController;
    /**
     * Only stored and returned here, and nothing in this class reads it.
     */
    private Integer selectedStep;
    private boolean refreshEnabled = true;
    private UIGridLayout gridLayout;
    private GridLayoutModelController gridLayoutForm;
    /**
     * Chosen in bindAssembly from the layout info and used to size the UIGridLayout, so
     * bindAssembly must run before setupGridLayout.
     */
    private FrameLayout.LayoutParams layoutParams;
    /**
     * When true, onRender shows a toast and returns before the grid or navigation is built.
     */
    private boolean detailViewUnavailable;
    /**
     * Kept equal to the model by the overridden setModel, so code here can use it without casting
     * getModel().
     */
    private HubDetail hubDetail;
    /**
     * Set the first time an edit-mode render registers a tap-dismiss interceptor. The null check
     * stops a second interceptor from being added on later renders.
     */
    private CorePortalBaseActivity.TouchInterceptor portalListener;
    private UIHubDetailView detailView;
    /**
     * Installed as the registry's root container in onRender, before behaviours and calculations
     * attach to that registry.
     */
    private DataSourceRegistry documentDataStoreHolder;

    /**
     * The Boolean is unboxed when assigned, so passing null throws a NullPointerException. Binding
     * happens immediately, so the view and the fields taken from the assembly are set before any
     * render.
     */
    public HubDetailController(HubAssembly hubAssembly, UIHubDetailView detailView, Boolean compactMode) {
        super();
        this.compactMode = compactMode;
        bindAssembly(hubAssembly, detailView);
    }

    /**
     * Returns the most severe warning among the values whose paths appear in allValues, starting
     * from CORRECT. For example, if an edited value with an ERROR warning has positions
     * {"b":2,"a":1}, the result is ERROR, and controllers "a" and then "b" go to pages 1 and 2.
     * Only the first warned value that has positions moves pages.
     */
    private ValidationOutcome validateValues(List<DataValue> allValues) {

        // A path set lets the walk below skip values that were not part of the edited list, with
        // constant-time lookups.
        HashSet<String> editedPaths = new HashSet<>();
        for (DataValue dataValue : allValues) {
            editedPaths.add(dataValue.getPath());
        }

        ValidationOutcome result = ValidationOutcome.CORRECT;
        boolean pagesShown = false;

        // find the first "not validated" data and move to it
        ViewRegistry manager = getManager();
        // Walks the full edit-mode store in flatten order, so flatten order, not the order of
        // allValues, decides which warning's pages are shown.
        List<DataValue> all = manager.getRootContainer().currentEditModeData().getDataStore().flatten(false);
        for (DataValue data : all) {

            if (!editedPaths.contains(data.getPath())) {
                continue;
            }

            ValidationOutcome warnState = data.getValidationWarning();
            if (warnState == null) {
                continue;
            }

            // Severity is merged before the position check, so values that cannot navigate still
            // raise the result.
            if (warnState.isMoreSevereThan(result)) {
                result = warnState;
            }

            Map<String, Integer> affectedControllers = data.getWarningPosition();
            if (affectedControllers == null || pagesShown) {
                continue;
            }

            // Copying into a TreeMap visits controller ids in sorted key order, whatever map type
            // getWarningPosition returns.
            TreeMap<String, Integer> treeMap = new TreeMap<>(affectedControllers);
            for (Map.Entry<String, Integer> entry : treeMap.entrySet()) {
                String key = entry.getKey();
                ComponentController warningController = manager.findById(key);
                Integer p = entry.getValue();
                // An id with no matching controller in the registry is logged and skipped, and the
                // remaining ids are still handled.
                if (warningController == null) {
                    LogUtil.debug(this, "warning controller not found, cannot show the page with error:" + key);
                    continue;
                }

                // found warning components tree
                showWarningOn(warningController, p);
            }
            // Only the first edited value that carries a warning position gets its pages shown.
            // The loop carries on so the severity returned covers every edited value.
            pagesShown = true;
        }
        return result;
    }

    /**
     * Collects component paths of every data component that is effectively invisible under this
     * controller. The walk starts with this controller's own visibility as the parent visibility.
     */
    private ArrayList<String> collectHiddenPaths() {
        ArrayList<String> hiddenPaths = new ArrayList<>();

        collectHiddenPathsRecursive(hiddenPaths, getChildrenCopy(), isVisible());
        return hiddenPaths;
    }

    /**
     * For form type 1 only, hides the grid if any row after the first in the first row group
     * applies a page break. Rows [r0, r1 with break] hide it, while [r0 with break] does not.
     * INVISIBLE keeps the space, and showGrid makes it visible again.
     */
    private void hideGridIfPageBreak() {
        if (gridLayoutForm != null) {
            if (gridLayoutForm.getBodyController() != null
                    && gridLayoutForm.getBodyController().getFirstRowGroup() != null) {
                int formType = gridLayoutForm.getModel().getGridLayoutFormType();
                if (formType == 1) {
                    ArrayList<GridRowController> rows = gridLayoutForm.getBodyController().getFirstRowGroup();
                    // With fewer than two rows there is no row after the first, so no break can
                    // apply.
                    if (rows.isEmpty() || rows.size() <= 1) {
                        return;
                    }
                    for (int i = 1; i < rows.size(); i++) {
                        if (rows.get(i).getModel().isApplyPageBreak()) {
                            gridLayout.setVisibility(View.INVISIBLE);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs from the constructor and again after a server refresh. It points view and controller at
     * each other and sets the model. When the assembly has no detail view model it returns early,
     * and layout params, feed errors, data store, ids and hub data are then not updated.
     */
    private void bindAssembly(HubAssembly hubAssembly, UIHubDetailView detailView) {

        hub = hubAssembly.getHub();
        setDetailView(detailView);
        detailView.setController(this);

        HubDetail hubDetailView = hubAssembly.getHubDetailView();
        if (hubDetailView == null) {
            return;
        }

        setModel(hubDetailView);
        // Casts without a check, so an activity that is not a CorePortalBaseActivity throws
        // ClassCastException here.
        CorePortalBaseActivity ctx = ((CorePortalBaseActivity) getActivity());

        // decide which layout to render
        GridLayoutHelper layoutHelper = new GridLayoutHelper();
        // Reads the hubDetail field, which the overridden setModel has just set.
        GridLayoutHelper.LayoutInfo info = layoutHelper.createLayoutInfo(hubDetail);

        // No layout info, or a layout that matches vertically, gets variant 0 filling the parent
        // in both directions.
        if (info == null || info.isMatchVertical()) {
            detailView.inflateLayoutVariant(ctx, 0);
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        } else if (info.isUseRecyclerView()) {
            // The recycler variant wraps its width but fills the parent's height.
            detailView.inflateLayoutVariant(ctx, 1);

            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        } else {
            // Pinned paging navigation gets variant 3. Otherwise compact mode chooses 4 over 2,
            // and the content is given the info's minimum width and wraps both ways.
            if (info.isPagingNavigationPinned()) {
                detailView.inflateLayoutVariant(ctx, 3);
            } else {
                detailView.inflateLayoutVariant(ctx, compactMode ? 4 : 2);
            }

            int minContentSize = info.getMinContentWidth();
            detailView.setContentWidth(minContentSize);

            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }

        feedErrors = hubAssembly.getApiFeedErrors();
        documentDataStoreHolder = hubAssembly.getFirstDocumentDataStoreHolder();
        detailViewUnavailable = hubAssembly.isDetailViewUnavailable();
        hubSchemaId = hubAssembly.getHubSchemaId();
        hubName = hubAssembly.getHubName();
        hubData = hubAssembly.getFirstHubData();

        // The helper is created once and kept across refreshes. A later bind only points it back
        // at this controller.
        if (editableFormHelper == null) {
            editableFormHelper = new EditableFormController(ctx, hubName, this);
        } else {
            editableFormHelper.setController(this);
        }

        // Pull-to-refresh is turned off while the activity is offline.
        detailView.setSwipeRefreshEnable(!getActivity().isOfflineMode());
    }

    /**
     * True only when there is no stored id, the document type is 1 and the view can be edited.
     * onRender then shows the empty document panel and skips everything else.
     */
    private boolean isNewDocument() {
        return (hubData == null || hubData.getId() == null)
                && getModel().getHubDocumentType() == 1
                && !isReadOnly();
    }

    /**
     * Replays a navigation action that handleAction held back while edit mode was open.
     */
    private void runPendingAction(ComponentController controller, NavigationAction action, Stack args) {
        dispatchToChildren(controller, action, args);
    }

    private void exitEditMode() {
        setEditMode(false);
    }

    private void showGridNotSupported() {
        Toast.makeText(getActivity(), "Grid Layout is not supported for this Hub",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Ignores the view and saves with no back listener. It is the selection banner's action after
     * a failed validation.
     */
    private void saveFromView(View v) {
        saveFormWith(null);
    }

    /**
     * Checks only the model's editable flag, not the UI config that isReadOnly also requires. On
     * failure it shows an error dialog and the action does not run.
     */
    private void runIfEditable(CoreBaseActivity ctx, Runnable positiveAction) {
        if (!hubDetail.isViewEditable()) {
            String messageToShow = "This view is not editable. So the value cannot be saved. Please set 'Is view editable?' to be true on the editor on server.";
            ctx.showErrorDialog("Warning", messageToShow);
            return;
        }
        positiveAction.run();
    }

    /**
     * Logs every repeated path after its first occurrence and removes nothing. For paths a, b, a,
     * one error is logged, at the third value.
     */
    private void checkDuplicatePaths(List<DataValue> hashSet) {
        HashSet<String> h = new HashSet<>();
        for (DataValue dataValue : hashSet) {
            String path = dataValue.getPath();
            if (h.contains(path)) {
                LogUtil.error(HubDetailController.class, "duplicated path found:" + path);
            }
            h.add(path);
        }
    }

    /**
     * Removes hidden values from the given list in place through its iterator. Each value costs a
     * linear contains over the hidden path list.
     */
    private void removeHiddenData(List<DataValue> hashSet) {
        // compute hidden paths to remove them from data
        ArrayList<String> hiddenPaths = collectHiddenPaths();

        Iterator<DataValue> iter = hashSet.iterator();
        while (iter.hasNext()) {
            DataValue dataValue = iter.next();
            String path = dataValue.getPath();
            if (hiddenPaths.contains(path)) {
                iter.remove();
                LogUtil.debug(HubDetailController.class, "getNonHiddenEditableFormData: removed invisible data:" + path);
            }
        }
    }

    /**
     * Decides whether navigation is attached to the activity (locked or fullscreen) or placed in
     * the detail view's bar, at the top when position is 2. The view is first detached from any
     * old parent so it can be added again, and only a CoreDetailActivity gets navigation.
     */
    private void showNavigation(HubNavigationView navigation, int position, boolean isPinned, boolean forceFullscreen) {

        // remove from parent to be reusable next time
        ViewGroup parent = (ViewGroup) navigation.getParent();
        if (parent != null) {
            parent.removeView(navigation);
        }

        CoreBaseActivity ctx = getActivity();
        if (!(ctx instanceof CoreDetailActivity)) {
            return;
        }

        CoreDetailActivity portal = (CoreDetailActivity) ctx;
        boolean top = position == 2;
        boolean isLockScreen = isPinned;

        // Fullscreen overrides any pinning.
        if (forceFullscreen) {
            // fullscreen has priority
            isLockScreen = false;
        } else if (hubDetail.getGridLayoutModel().getGridLayoutFormType() == 1) {
            // For a pinned paging form, tracker placement 3 always locks, 2 locks only at position
            // 2, and 1 locks at any other position. && binds tighter than ||. With placement 2 and
            // position 1 nothing is forced, and isPinned still decides.
            if (hubDetail.getGridLayoutModel().isPagingNavigationPinned()) {
                if (hubDetail.getGridLayoutModel().getGridLayoutFormTrackerPlacementType() == 3
                        || hubDetail.getGridLayoutModel().getGridLayoutFormTrackerPlacementType() == 2 && position == 2
                        || hubDetail.getGridLayoutModel().getGridLayoutFormTrackerPlacementType() == 1 && position != 2) {
                    isLockScreen = true;
                }
            }
        }

        // before creating a new layout reset anything we created previously
        detailView.clearNavigationContainers();
        portal.removeNavigationViews();

        // full screen?
        if (forceFullscreen) {
            // Fullscreen and locked navigation both go to the activity. The early return just
            // skips the lock check.
            portal.addNavigationView(navigation, position);
            return;
        }

        // locked at screen or not?
        if (isLockScreen) {
            portal.addNavigationView(navigation, position);
        } else {
            detailView.setNavigationBar(navigation, top);
        }
    }

    /**
     * Needs the layout params from bindAssembly. A missing grid model shows a toast on the UI
     * thread and leaves the content empty.
     */
    private void setupGridLayout() {
        // inflate grid layout
        GridLayoutModel model = getModel().getGridLayoutModel();
        if (model == null) {
            runOnUi(this::showGridNotSupported);
            return;
        }

        UIHubDetailView view = getView();
        gridLayoutForm = new GridLayoutModelController();
        gridLayout = new UIGridLayout(view.getContext(), layoutParams);
        gridLayoutForm.setModel(model);
        gridLayoutForm.attachView(gridLayout);
        // Adding the form as a child puts it in the tree that the hidden-path walk and registry
        // lookups traverse.
        addChild(gridLayoutForm);

        gridLayoutForm.refresh();
        // Runs after refresh so it reads the body rows that refresh produced.
        hideGridIfPageBreak();

        view.setContent(gridLayout);
    }

    /**
     * Registers this controller as the errors' source. A successful refresh can then remove these
     * same errors and unbind this source before binding new ones.
     */
    private void showFeedErrors() {
        // check if we have some feed errors, if so show them
        if (hasFeedErrors()) {
            CorePortalBaseActivity portal = (CorePortalBaseActivity) getActivity();
            if (portal == null) {
                return;
            }

            ErrorDialogManager manager = portal.getErrorDialogManager();
            manager.addErrors(feedErrors);
            manager.bindSource(this, null);
            manager.showErrors();
        }
    }

    /**
     * Shown instead of entering edit mode when feed errors exist. The only button dismisses the
     * dialog.
     */
    private void showIncompleteNote() {
        // error(s) found
        new AlertDialog.Builder(detailView.getContext())
                .setTitle("Note")
                .setMessage("This view has not been completely retrieved and can't be edited")
                .setPositiveButton(android.R.string.yes, (dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * Does nothing when there is no grid controller, which is the case for form types other than
     * 1. Otherwise it falls back to the key from findSelectedKey, and a negative key means nothing
     * to select.
     */
    private void focusFirstError() {
        GridStateTracker c = getGridLayoutController();
        if (c == null) {
            return;
        }

        // stay on the current step if it is in error state
        int currentIndex = c.getCurrentIndex();
        if (c.getState(currentIndex) == 2) {
            c.select(currentIndex, true);
            return;
        }

        int currentKey = c.findSelectedKey();
        if (currentKey < 0) {
            return;
        }
        c.select(currentKey, true);
    }

    /**
     * Only grid body and recycler body controllers can go to a page. Any other controller kind is
     * logged and ignored.
     */
    private void showWarningOn(ComponentController warningController, Integer p) {
        if (warningController instanceof GridBodyController) {
            ((GridBodyController) warningController).goToPage(p);
        } else if (warningController instanceof RecyclerBodyController) {
            ((RecyclerBodyController) warningController).goToPage(p);
        } else {
            LogUtil.error(this, "invalid component found");
        }
    }

    /**
     * Visibility is the AND of a component's own flag and its parent's, so children of a hidden
     * component count as hidden. A HiddenFormField is forced visible, so its path is never
     * collected and its children inherit visible. The recursion still descends below hidden nodes.
     */
    private void collectHiddenPathsRecursive(ArrayList<String> hiddenNames, Set<ComponentController> childCount, boolean parentVisible) {

        if (childCount == null) {
            return;
        }

        for (ComponentController c : childCount) {
            boolean visible = c.isVisible() && parentVisible;

            if (c instanceof HiddenFormField) {
                visible = true;
            }

            if (!visible) {
                if (c instanceof DataComponentView) {
                    String path = ((DataComponentView) c).getComponentPath();
                    if (path != null) {
                        hiddenNames.add(path);
                    }
                }
            }

            collectHiddenPathsRecursive(hiddenNames, c.getChildrenCopy(), visible);
        }
    }

    /**
     * Builds a stamped list from createCopy results, so the stamps are set on those results rather
     * than on the values passed in.
     */
    private List<DataValue> copyWithUpdateStamps(List<DataValue> originalData) {
        List<DataValue> freshData = new ArrayList<>(originalData.size());
        // One timestamp for the whole batch, so every value in a single save carries the same
        // update time.
        String now = DateUtils.formatIso(new Date());
        String me = AuthSession.instance.getToken();
        for (DataValue data : originalData) {
            DataValue copied = data.createCopy();
            copied.setLastUpdatedBy(me);
            copied.setLastUpdatedDate(now);
            freshData.add(copied);
        }
        return freshData;
    }

    /**
     * Re-selects the stored step on each grid state change, but only when a step was set
     * (non-zero) and a grid controller exists.
     */
    @Override
    public void onStateChanged() {
        if (stepNumber != 0 && gridLayoutController != null) {
            gridLayoutController.select(stepNumber, true);
        }
    }

    public String getHubName() {
        return hubName;
    }

    /**
     * Recalculation runs first so derived values are current before data is gathered. Hidden
     * values are dropped, and a pending upload aborts the save. The action runs only if both the
     * selection state and the edited values are less severe than ERROR. Otherwise the first error
     * is focused and the selection banner is shown.
     */
    public void saveEditableForm(Runnable positiveAction) {

        // run recalculation using full set
        ViewRegistry registry = getManager();
        DataCalculator interactionHandler = registry.getInteractionHandler();
        if (interactionHandler != null) {
            interactionHandler.recalculateAll(false, null);
        }

        // Passing true removes hidden fields, so they are never validated and cannot block saving.
        List<DataValue> editedValues = getEditableFormData(true);

        // check lock upload progress
        for (DataValue dataValue : editedValues) {
            if (dataValue instanceof FileUploadDataValue) {
                FileUploadDataValue imageValue = (FileUploadDataValue) dataValue;
                if (imageValue.isUploading()) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Warning")
                            .setMessage("Please wait until all images have been uploaded")
                            .setPositiveButton("OK", null).show();
                    return;
                }
            }
        }

        // visual check - don't allow action in the error state
        ValidationOutcome selectionState = getValidationState();
        // Besides returning the worst state, this may move grid bodies to the page of the first
        // warning.
        ValidationOutcome allState = validateValues(editedValues);
        CoreBaseActivity ui = getActivity();

        if (selectionState.isLessSevereThan(ValidationOutcome.ERROR) && allState.isLessSevereThan(ValidationOutcome.ERROR)) {
            runIfEditable(ui, positiveAction);
        } else {
            focusFirstError();

            // show the selection banner
            if (ui instanceof CorePortalBaseActivity) {
                final CorePortalBaseActivity base = (CorePortalBaseActivity) ui;
                SelectionBanner bar = base.getSelectionBanner();
                // A tap on the banner calls saveFromView, which saves through saveFormWith(null)
                // and does not run positiveAction.
                bar.setActionListener(this::saveFromView);
                bar.setVisible(true);
                bar.showDetails();
            }
        }
    }

    public String getHubSchemaId() {
        return hubSchemaId;
    }

    @Override
    protected FrameLayout getPopupBase() {
        return getView().getFlContent();
    }

    public boolean hasFeedErrors() {
        return feedErrors != null && !feedErrors.isEmpty();
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    /**
     * In edit mode every action is swallowed and reported handled. The helper gets a runnable that
     * dispatches the action to the children once its unsaved-changes check lets it go ahead.
     */
    @Override
    protected boolean handleAction(ComponentController controller, NavigationAction action, Stack<Runnable> args) {
        // swallow action, if needed run
        if (isEditMode()) {
            editableFormHelper.closeWithUnsavedCheck(() -> runPendingAction(controller, action, args));
            return true;
        }
        return super.handleAction(controller, action, args);
    }

    /**
     * Editing needs both the model's editable flag and the activity UI config's canEdit.
     */
    public boolean isReadOnly() {
        return !(hubDetail.isViewEditable() && getActivity().getUiConfig().canEdit);
    }

    @Override
    public void reload(boolean silent) {
        // A non-silent reload resets the tree before the base reload. A silent one keeps the
        // existing tree.
        if (!silent) {
            resetTree(false);
        }
        super.reload(silent);
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Edit mode is what the tree reads as nested: the components below take it from their parents.
     */
    @Override
    public boolean isNested() {
        return editMode;
    }

    @Override
    public void onReset(boolean removeDettroyedViews) {
        // Runs on the UI thread. The banner is always reset, and when views are removed the detail
        // view is also cleared and detached from this controller.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                CoreBaseActivity portal = getActivity();
                if (portal instanceof CorePortalBaseActivity) {
                    ((CorePortalBaseActivity) portal).getSelectionBanner().reset();
                }

                if (removeDettroyedViews) {
                    detailView.clearLayouts();
                    detailView.setController(null);
                }
            }
        });
    }

    public void showConfirmation(String title, String message, Runnable positiveAction, Runnable negativeAction) {
        // The message is deferred until the registry's next layout pass. The listener removes
        // itself, so it is shown only once.
        getManager().addLayoutListener(new ViewRegistry.LayoutListener() {
            @Override
            public void onLayoutComplete(ViewRegistry destination) {
                destination.removeLayoutListener(this);
                editableFormHelper.acknowledgeMessage(title, message, positiveAction, negativeAction);
            }
        });
    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);

        // The live grid index replaces stepNumber before writing. Without a grid controller, the
        // last stored step is written unchanged.
        if (gridLayoutController != null) {
            stepNumber = gridLayoutController.getCurrentIndex();
        }
        outState.putInt("key_step_number_to_open", stepNumber);
    }

    public void startEdit() {
        // Sends an EDIT action with a callback that turns edit mode off again.
        dispatchEvent(NavigationAction.EDIT, () -> exitEditMode());
    }

    @Override
    protected void onRender(Bundle savedState, boolean successfully) {

        CoreBaseActivity activity = getActivity();

        // before we load any other data, first set the controller reference to the view
        detailView.setController(this);

        // A new document shows only the hub name and the empty panel. The registry, grid and
        // navigation are not set up.
        if (isNewDocument()) {
            getView().setHubName(hubName);
            setEmptyPanelVisible(true);
            return;
        }

        // initialize manager settings
        ViewRegistry registry = getManager();
        registry.setRootContainer(documentDataStoreHolder);

        // set behaviours
        List<Behaviour> behaviours = hubDetail.getBehaviours();
        List<TriggerHandler> triggerHandlers = hubDetail.getTriggerHandlers();
        // Behaviours are attached only when both lists exist and both are non-empty.
        if (behaviours != null && triggerHandlers != null) {
            if (!behaviours.isEmpty() && !triggerHandlers.isEmpty()) {
                new BehaviourManager(behaviours, triggerHandlers).attachToForm(registry);
            }
        }

        // set calculations
        ArrayList<HubCalculationSource> linkedCalculations = hubDetail.getLinkedCalculations();
        if (linkedCalculations != null) {
            if (!linkedCalculations.isEmpty()) {
                new DataCalculator(linkedCalculations).initialize(registry);
            }
        }

        // restore the step to open, if any
        if (savedState != null) {
            // Bundle.getInt returns 0 for a missing key, which leaves no step to open.
            stepNumber = savedState.getInt("key_step_number_to_open");
        }

        // show errors (if any)
        showFeedErrors();

        GridLayoutModel gridLayoutModel = hubDetail.getGridLayoutModel();
        if (gridLayoutModel != null) {
            int type = gridLayoutModel.getGridLayoutFormType();

            if (type == 1) {
                gridLayoutController = new GridLayoutFormController(this);
                gridLayoutController.setListener(this);

                // Furthest and start page are both set, so the restored step is reachable and
                // opened first.
                if (stepNumber != 0) {
                    gridLayoutController.setFurthestPage(stepNumber);
                    gridLayoutController.setStartPage(stepNumber);
                }
                gridLayoutController.attachToModel();
            }
        }

        if (isEditMode()) {
            // The interceptor lets a tap outside dismiss editing. It is added at most once per
            // controller.
            if (activity instanceof CorePortalBaseActivity && portalListener == null) {
                TapDismissListener interceptor = new TapDismissListener(this, activity);
                portalListener = interceptor;
                ((CorePortalBaseActivity) activity).addTouchInterceptor(interceptor);
            }

            registry.getRootContainer().currentEditModeData();
        } else {
            // Outside edit mode the edit-mode copy of the data is cleared, so the next edit starts
            // from the stored data.
            registry.getRootContainer().clearEditModeData();
        }

        if (detailViewUnavailable) {
            // The toast is posted through runOnUiThread, so it is also safe when rendering runs
            // off the UI thread.
            activity.runOnUiThread(() -> Toast.makeText(activity,
                    ResourceIds.detailViewUnavailable, Toast.LENGTH_SHORT).show());
            return;
        }

        if (activity instanceof CorePortalBaseActivity) {
            ((CorePortalBaseActivity) activity).refreshUi();
        }

        setupGridLayout();

        // show navigation, only for the top level controller
        if (activity instanceof CoreDetailActivity && getManager().getTopLevel() == this) {
            CoreDetailActivity portal = (CoreDetailActivity) activity;
            ComponentController navigationController = portal.getNavigationController();
            if (navigationController != null) {
                HubNavigationModel navigationModel = (HubNavigationModel) navigationController.getModel();
                HubNavigationView navigationView = (HubNavigationView) navigationController.getView();
                showNavigation(navigationView, navigationModel.getNavigationPosition(),
                        navigationModel.isLockNavigationToScreen(),
                        navigationModel.getOrientationType() == 2);
            }
        }
    }

    public void finishEditing() {
        editableFormHelper.createDocument();
    }

    @Override
    public void onResult(Object result) {
        refreshFromServer();
    }

    /**
     * Editing is refused while feed errors exist, because the view was not fully retrieved.
     */
    public void beginEditOrShowNote() {
        if (hasFeedErrors()) {
            showIncompleteNote();
            return;
        }
        setEditMode(true);
    }

    public boolean handleMenuItem(MenuItem item, Runnable backListener) {
        return editableFormHelper.onOptionsItemSelected(item, backListener);
    }

    public boolean prepareOptionsMenu(Menu menu, Boolean isActivityVisible, Boolean isBottomTabsVisible) {
        // The toolbar is tinted only when the activity is visible, but the helper always prepares
        // the menu.
        if (isActivityVisible) {
            CoreApplication.getInstance().getAppbarDecoration().tintMenuToolbar(getActivity(), menu, isBottomTabsVisible);
        }
        return editableFormHelper.onPrepareOptionsMenu(menu, isActivityVisible, isBottomTabsVisible);
    }

    public void saveFormWith(Runnable backListener) {
        // Saving waits for the registry's next layout pass. The listener removes itself, so one
        // call causes one save.
        getManager().addLayoutListener(new ViewRegistry.LayoutListener() {
            @Override
            public void onLayoutComplete(ViewRegistry destination) {
                destination.removeLayoutListener(this);
                editableFormHelper.saveDocument(null, backListener);
            }
        });
    }

    public void refreshFromServer() {
        refreshFromServer(null, null);
    }

    /**
     * With no stored id the whole hub collection is requested, which needs the hub. Otherwise the
     * document is requested by data id and schema. Success rebuilds the assembly, rebinds it and
     * leaves edit mode. Failure runs onFailure if one is given, else a Retry/Exit dialog is shown.
     */
    public void refreshFromServer(Runnable onSucess, Runnable onFailure) {

        CorePortalBaseActivity portal = (CorePortalBaseActivity) getActivity();
        // The shared cache is cleared so this request fetches fresh data. Its own results are
        // cached again at the next step.
        CachingCommsBroker.clearCache();

        ApiTask apiTask;
        if (hubData == null || hubData.getId() == null || hubData.getId().isEmpty()) {
            if (hub == null) {
                LogUtil.error(HubDetailController.class, "refreshFromServer: hub and hubData not found!");
                return;
            }
            apiTask = new GetHubCollection(hub, ServiceLocator.getInstance().getPatientContexts());
        } else {
            apiTask = new GetHubCollectionByDataId(ServiceLocator.getInstance().getPatientContexts(), hubData.getId(), hubSchemaId);
        }

        apiTask.getApiControl().cacheResults = true;

        ApiTask finalApiTask = apiTask;
        apiTask.callAsync(portal, new ApiTask.ResultCallback<HubCollectionResults>() {

            // Kept so a retry reuses this exact callback and gets the same success and error
            // handling.
            private ApiTask.ResultCallback<HubCollectionResults> self = this;

            // Retry repeats the same task with this callback. Exit, or any other button, hides
            // loading and finishes the activity.
            private void onRetry(ApiTask apiTask, CorePortalBaseActivity portal, DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    apiTask.callAsync(portal, self);
                } else {
                    portal.hideLoading();
                    portal.finish();
                }
            }

            @Override
            public void onSuccess(HubCollectionResults result) {
                if (result == null) {
                    // A null result goes through handleError with code 0, so onFailure or the
                    // retry dialog applies to it too.
                    handleError(0, "unable to get hub collection", null);
                    return;
                }

                // get assembly
                HubCollection collection = result.getResult();
                if (collection != null) {
                    HubAssembly assembly = HubAssemblyRegistry.fromCollection(collection, hubSchemaId);
                    // The current hub is carried onto the new assembly when one is known.
                    if (hub != null) {
                        assembly.setHub(hub);
                    }

                    // remove original error messages
                    ErrorDialogManager manager = portal.getErrorDialogManager();
                    manager.removeErrors(feedErrors);
                    manager.unbindSource(HubDetailController.this, null);

                    bindAssembly(assembly, detailView);
                    // Leaving edit mode runs a non-silent reload when the controller is finished,
                    // which renders the newly bound data.
                    setEditMode(false);

                    portal.refreshUi();

                    if (collection != null) {
                        portal.hideLoading();
                    }
                }

                // onSucess runs even when the result carried no collection and nothing was
                // rebound.
                if (onSucess != null) {
                    onSucess.run();
                }
            }

            @Override
            public boolean handleError(int resultCode, String message, Exception e) {

                // A caller-supplied failure handler replaces all built-in handling, including the
                // dialog.
                if (onFailure != null) {
                    onFailure.run();
                    return true;
                }

                // Without onFailure, onSucess still runs here, before the cancellation check and
                // the dialog.
                if (onSucess != null) {
                    onSucess.run();
                }

                // ignore if task was canceled
                if (e instanceof CancellationException) {
                    return true;
                }

                final DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> onRetry(finalApiTask, portal, dialog, which);

                // The dialog cannot be cancelled, so the user must choose Retry or Exit.
                new AlertDialog.Builder(portal).setTitle("Error")
                        .setMessage("Unable to refresh the content from server.")
                        .setView(ApiErrorHandler.createErrorView(portal, resultCode, message, e))
                        .setPositiveButton("Retry", dialogClickListener)
                        .setNegativeButton("Exit", dialogClickListener)
                        .setCancelable(false).show();
                return true;
            }
        });
    }

    public void resetView() {
        getView().scrollToTopNavigation();
    }

    public void setSelectedStep(Integer stepNumber) {
        this.selectedStep = stepNumber;
    }

    /**
     * The options menu is invalidated so it is rebuilt to reflect the new flag.
     */
    public void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;

        // trigger setup of options menu again
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Entering edit mode clears layouts and reloads silently. Leaving reloads non-silently, which
     * also resets the tree. Both reloads happen only once the controller is finished. Swipe
     * refresh stays on only outside edit mode and while online, and the toolbar is refreshed only
     * if this is the activity's current controller.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;

        if (editMode) {
            if (isFinished()) {
                detailView.clearLayouts();
                reload(true);
            }
        } else {
            if (isFinished()) {
                reload(false);
            }
        }

        // Pull-to-refresh is off during editing and while offline.
        detailView.setSwipeRefreshEnable(!editMode && !getActivity().isOfflineMode());

        CoreBaseActivity activity = getActivity();
        if (activity instanceof CoreDetailActivity) {
            CoreDetailActivity portal = (CoreDetailActivity) activity;
            if (portal.isCurrentController(this)) {
                portal.onToolbarReady();
                portal.refreshUi();
            }
        } else {
            // Outside a CoreDetailActivity the mode still changes, but the toolbar is not
            // refreshed.
            LogUtil.error(HubDetailController.class, "setEditMode: activity is not the CoreDetailActivity!");
        }
    }

    public void setEditableFormHelper(EditableFormController editableFormHelper) {
        this.editableFormHelper = editableFormHelper;
    }

    public void setEmptyPanelVisible(boolean reset) {
        getView().setEmptyDocumentPanelVisible(reset);
    }

    /**
     * Clearing banner selections before computing the state means a failed save shows only fresh
     * selections.
     */
    @Override
    public ValidationOutcome getValidationState() {
        CoreBaseActivity activity = getActivity();
        if (activity instanceof CorePortalBaseActivity) {
            ((CorePortalBaseActivity) activity).getSelectionBanner().clearSelections();
        }
        return super.getValidationState();
    }

    public void setHubData(HubData hubData) {
        this.hubData = hubData;
    }

    /**
     * Mirrors the model into hubDetail, so bindAssembly's setModel call also updates the typed
     * field.
     */
    @Override
    public void setModel(HubDetail model) {
        super.setModel(model);
        hubDetail = model;
    }

    public void setStepNumber(int stepNumber) {
        this.stepNumber = stepNumber;
    }

    /**
     * Leaving the window resets the selection banner, so its state does not carry over to another
     * view.
     */
    @Override
    public void onViewDetachedFromWindow(View v) {
        super.onViewDetachedFromWindow(v);

        // reset selection banner
        CoreBaseActivity activity = getActivity();
        if (activity instanceof CorePortalBaseActivity) {
            ((CorePortalBaseActivity) activity).getSelectionBanner().reset();
        }
    }

    /**
     * Sets the same view on the base class and in the typed field, so getView() and detailView
     * refer to one object.
     */
    public void setDetailView(UIHubDetailView detailView) {
        super.setView(detailView);
        this.detailView = detailView;
    }

    @Override
    protected boolean isRootNode() {
        return true;
    }


    public List<String> getFeedErrors() {
        return feedErrors;
    }

    public Integer getSelectedStep() {
        return selectedStep;
    }

    /**
     * Reads the current edit-mode store in flatten order. When removeHidden is true, the same list
     * has the hidden values removed. Duplicate paths are only logged and stay in the result.
     */
    public List<DataValue> getEditableFormData(boolean removeHidden) {

        ViewRegistry manager = getManager();
        List<DataValue> allValues = manager.getRootContainer().currentEditModeData().getDataStore().flatten(false);

        // compute hidden paths to remove them from data
        if (removeHidden) {
            removeHiddenData(allValues);
        }

        checkDuplicatePaths(allValues);
        return allValues;
    }

    /**
     * Shows or hides the grid footer. It does nothing until setupGridLayout has created the form.
     */
    public void setGridEditable(boolean enabled) {
        if (gridLayoutForm != null) {
            gridLayoutForm.setFooterVisible(enabled);
        }
    }

    public EditableFormController getEditableFormHelper() {
        return editableFormHelper;
    }

    /**
     * Shows or hides the grid header. It does nothing until setupGridLayout has created the form.
     */
    public void setGridEnabled(boolean enabled) {
        if (gridLayoutForm != null) {
            gridLayoutForm.setHeaderVisible(enabled);
        }
    }

    /**
     * Reads the reference store, not the edit-mode store. It stamps the copies with the update
     * time and session token, then drops hidden values and logs duplicates.
     */
    public List<DataValue> getEditableFormDataForSave() {

        ViewRegistry registry = getManager();
        List<DataValue> all = registry.getRootContainer().getReferenceDataStore().getDataStore().flatten(false);

        // prepare for save
        List<DataValue> snapshotData = copyWithUpdateStamps(all);

        // compute hidden paths to remove them from data
        removeHiddenData(snapshotData);
        checkDuplicatePaths(snapshotData);
        return snapshotData;
    }

    public GridLayoutModelController getGridLayoutForm() {
        return gridLayoutForm;
    }

    public void showGrid() {
        // Makes the grid visible again after hideGridIfPageBreak set it to INVISIBLE.
        gridLayout.setVisibility(View.VISIBLE);
    }

    public GridLayoutFormController getGridLayoutController() {
        return gridLayoutController;
    }

    /**
     * Concatenates model name, schema id and, when hub data exists, its id. Name "Visit", schema
     * "S1" and id "42" give "VisitS142", and without hub data the key is "VisitS1".
     */
    @Override
    public String computeKey() {
        String modelName = getModel().getName();
        String toBeUsed = modelName + hubSchemaId;

        if (hubData != null) {
            String id = hubData.getId();
            return toBeUsed + id;
        }
        return toBeUsed;
    }

    public HubData getHubData() {
        return hubData;
    }
}
