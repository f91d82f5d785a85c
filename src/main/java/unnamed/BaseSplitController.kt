/*
 * Drives a paged list beside a detail pane. The adapter pages items into the RecyclerView. A
 * chosen row becomes a GetHubCollectionByDataId request, and its HubCollectionCallback hands a
 * HubAssembly back to showHubAssembly, which builds a HubDetailController and puts its view in the
 * container. New documents are built through DocumentEditableForm and kept in addedEditableForm by
 * hubSchemaId, while currentDetail holds whichever controller is on screen; clearNewDocumentForms
 * and removeCurrentDetailView keep the two in step. Most user-driven moves pass through
 * runAfterLeavingEdit, so an open edit form gets an EDIT navigation event before the action runs,
 * and the SplitPanelStrategy picked from dualPane handles expanding, options, back presses and
 * configuration changes.
 */
package unnamed

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.belbemex.core.communication.OfflineAuditManager
import com.belbemex.core.communication.api.hubdata.GetHubCollectionByDataId
import com.belbemex.core.controllers.containers.gridlayout.StickyHeaderDecoration
import com.belbemex.core.helpers.LogUtil
import com.belbemex.core.helpers.ui.ListDividerDecoration
import com.belbemex.core.helpers.editableform.DocumentEditableForm
import com.belbemex.core.models.components.containers.BaseSplitViewModel
import com.belbemex.core.models.components.containers.NewDocTypes
import com.belbemex.core.models.document.DocumentResponse
import com.belbemex.core.models.hub.HubAssembly
import com.belbemex.core.security.AuthSession
import com.belbemex.core.ui.CoreDetailActivity
import com.belbemex.core.ui.CorePortalBaseActivity
import com.belbemex.core.views.containers.detailview.UIHubDetailView
import com.belbemex.core.views.containers.splitcontainer.BottomSheetStrategy
import com.belbemex.core.views.containers.splitcontainer.DrawerStrategy
import com.belbemex.core.views.containers.splitcontainer.SplitPanelStrategy
import com.belbemex.core.views.containers.splitcontainer.UISplitContainer
import com.belbemex.corex.helpers.logError
import com.belbemex.corex.helpers.observeUntil
import unnamed.ComponentController.NavigationAction
import java.util.Locale
import java.util.Stack

/**
 * Optional hook that receives the detail controller once its view is posted; when given,
 * attachDetailView calls it instead of placing the view in the description area and updating the
 * menu.
 */
typealias HubDetailControllerSelector = ((HubDetailController) -> Unit)?

abstract class BaseSplitController<M : BaseSplitViewModel, V : UISplitContainer> :
        DataComponentView<M, V>(),
        ResultCallback,
        SplitPanelStrategy.SplitContainerCallback,
        PageLoadingAdapter.PageChangeListener {

    //只初始化一次
    private var launched: Boolean = false
    //主内容View
    protected val recyclerView by lazy { view.recyclerView }
    // Shared by the RecyclerView, the page control text and the page-jump helpers, so the
    // positions it reports are the ones on screen.
    val layoutManager by lazy { LinearLayoutManager(activity) }
    // Subclasses return false to skip the StickyHeaderDecoration added in onRender.
    protected open fun useGridDecoration(): Boolean { return true}
    //Adapter
    val adapter: PageLoadingAdapter<*, *> by lazy {
        // The adapter reports page changes back here through onPageChanged, which refreshes the
        // page control.
        createAdapter().apply { listener = this@BaseSplitController }
    }
    // Called once, on first access to adapter; the result is reused for the controller's lifetime.
    abstract fun createAdapter(): PageLoadingAdapter<*, *>
    //新的文档类型
    private val newDocTypesMap: Map<String, NewDocTypes>? by lazy {
        // Keyed by hubSchemaId so onDocumentDeleted can find the type of a deleted document; with
        // duplicate ids the last type wins, and a null newDocTypes leaves the map null.
        model.newDocTypes
                ?.let { types -> types.associateBy { type -> type.hubSchemaId } }
    }

    //选中的index
    var selectedIndex: Int? = null

    // The controller whose view is shown in the detail area, or null; it may also be one of the
    // forms in addedEditableForm.
    private var currentDetail: HubDetailController? = null

    // Evaluated once. When true, the bottom-sheet strategy is used, invalidateListData always
    // reloads, and initialSelection makes no automatic selection.
    private val dualPane by lazy { activity.isDebugBuild() }

    // Run when the panel collapses: drops new-document forms, tears down the shown detail and its
    // menu, then marks the panel as not expanded.
    private fun clearSelectionAndRefresh() {
        clearNewDocumentForms()
        removeCurrentDetailView(true)
        eventManager.setExpanded(false)
    }

    /**
     * 选中index对应的条目
     * @param index 条目对应的index
     */
    private fun selectIndex(index: Int) {
        // Elvis binds tighter than the comparison, so a null count counts as 0 and only index 0
        // gets past. getOrNull below still catches an index equal to the count.
        if (index < 0 || index > adapter.totalCount ?: 0) {
            this.logError("index out of range: $index")
            return
        }
        // getOrNull returns null past the end, which ends the method; a non-null item must be a
        // NetworkMonitor or the cast throws, and offline items are never selected.
        val item = adapter.items.getOrNull(index) as NetworkMonitor?
        if (item == null || !item.isOnline()) return
        view.clearDescriptionLater()
        // The old row is redrawn first so it loses its highlight before the new row gains it.
        val oldIndex = selectedIndex
        if (oldIndex != null) {
            adapter.notifyItemChanged(oldIndex)
        }
        selectedIndex = index
        adapter.notifyItemChanged(index)
        view.resetSelection()
        // Starts an asynchronous fetch; the detail appears later through HubCollectionCallback and
        // showHubAssembly.
        loadDocumentAt(index)
    }


    // Drops the list selection before showing or creating the form for the chosen type.
    private fun applySelectedTypes(item: NewDocTypes) {
        clearSelection()
        onOptionSelected(item)
    }

    fun clearSelection() {
        val oldIndex = selectedIndex
        if (oldIndex != null) {
            selectedIndex = null
            adapter.notifyItemChanged(oldIndex)
        }
    }

    // clearNestedDoc false is used when another detail is about to replace this one, so the
    // description area is not cleared and the menu is not updated between the two.
    private fun removeCurrentDetailView(clearNestedDoc: Boolean = true) {
        if (clearNestedDoc) {
            view.clearDescriptionLater()
        }
        currentDetail?.let {
            // Forms held in addedEditableForm are never torn down here. clearNewDocumentForms() removes them all
            // at once instead.
            if (!addedEditableForm.containsValue(it)) {
                it.resetTree(clearNestedDoc)
                removeChild(it)
                currentDetail = null
                if (clearNestedDoc) {
                    updateActivityMenu()
                }
            } else {
                clearNewDocumentForms()
            }
        }
    }

    // Called before a new detail or new errors are shown, so the dialog no longer lists the shown
    // detail's feed errors; does nothing unless the activity is a CorePortalBaseActivity.
    private fun reportApiErrors() {
        (activity as? CorePortalBaseActivity)?.apply {
            val controller = this.errorDialogManager
            currentDetail?.let {
                if (it.hasFeedErrors()) {
                    controller.removeErrors(it.feedErrors)
                }
            }
        }
    }


    // Drops the selection chip and form for one type; if that form is on screen, currentDetail is
    // nulled and the menu updated before the form is torn down.
    private fun removeDocType(removeItem: NewDocTypes) {
        view.removeSelectionItem(removeItem)
        val form = addedEditableForm.remove(removeItem.hubSchemaId)
        if (form != null) {
            if (currentDetail === form) {
                currentDetail = null
                updateActivityMenu()
            }
            form.resetTree(true)
            removeChild(form)
            addedEditableForm.remove(removeItem.hubSchemaId)
        }
    }

    // Picks a nested currentDetail first, else any new-document form. With neither, the action
    // runs at once; otherwise the controller receives an EDIT navigation event carrying the
    // action.
    private fun runAfterLeavingEdit(onComplet: Runnable) {
        val controller = if (currentDetail?.isNested ==
                true) currentDetail else addedEditableForm.values.firstOrNull()
        if (controller == null) {
            onComplet.run()
        } else {
            controller.dispatchEvent(NavigationAction.EDIT, onComplet)
        }
    }

    // With auto-selection off, the empty description is shown instead. Otherwise it waits for the
    // last loaded item to report online, then selects the last index of the whole collection; the
    // lambda returns true only once online.
    private fun selectLastItem() {
        if (model.disableAutoSelection) {
            clearSelection()
            removeCurrentDetailView(true)
            view.inflateDescriptionLater()
            return
        }
        // The count is captured now, so a page load while waiting does not change the target
        // index.
        val totalCount = adapter.totalCount ?: return
        val monitor = adapter.items.lastOrNull() as NetworkMonitor? ?: return
        val data = monitor.observeOnline() ?: return
        data.observeUntil(activity) { online ->
            if (online == true) {
                // A total count of 5 selects index 4.
                selectItemAt(totalCount - 1)
            }
            online == true
        }
    }

    // Same flow as selectLastItem, but it watches the first loaded item and selects index 0.
    private fun selectFirstItem() {
        if (model.disableAutoSelection) {
            clearSelection()
            removeCurrentDetailView(true)
            view.inflateDescriptionLater()
            return
        }
        val monitor = adapter.items.firstOrNull() as NetworkMonitor? ?: return
        val data = monitor.observeOnline() ?: return
        data.observeUntil(activity) { online ->
            if (online == true) {
                selectItemAt(0)
            }
            online == true
        }
    }

    // Adding needs model permission, at least one type and no offline mode; onRender and
    // initialSelection both gate on it.
    private fun canAddNew(): Boolean {
        val canAdd = model.canAdd
        val newDocTypes = model.newDocTypes
        val offlineMode = activity.isOfflineMode()
        return canAdd && newDocTypes != null && newDocTypes.isNotEmpty() && !offlineMode
    }

    // Scrolls to the top with zero offset before waiting for the first item to come online.
    private fun selectFirstPage() {
        layoutManager.scrollToPositionWithOffset(0, 0)
        selectFirstItem()
    }

    // Runs once the edit form is left; new-document forms are removed so the list item replaces
    // them.
    private fun loadIndexDeferred(index: Int) {
        clearNewDocumentForms()
        selectIndex(index)
    }

    // Scrolls so the last position sits at the top edge, then selects it.
    private fun selectPreviousPage(totalCount: Int) {
        layoutManager.scrollToPositionWithOffset(totalCount - 1, 0)
        selectLastItem()
    }

    // Only NewDocTypes results open a new document; any other value is ignored.
    override fun onResult(value: Any?) {
        (value as? NewDocTypes)?.let { openNewDocument(it) }
    }

    // Subclasses map a list item to the ids for the detail request; a null from either makes
    // loadDocumentAt show the empty state.
    abstract fun getHubSchemaIdOf(item: NetworkMonitor): String?

    abstract fun getDataIdOf(item: NetworkMonitor): String?

    private val addedEditableForm = hashMapOf<String, HubDetailController>()

    // Created on first use with this controller as callback. Either branch casts the activity to
    // CorePortalBaseActivity, which throws for any other activity type.
    val eventManager: SplitPanelStrategy by lazy {
        if (dualPane) {
            BottomSheetStrategy(activity as CorePortalBaseActivity, this, view)
        } else {
            DrawerStrategy(activity as CorePortalBaseActivity, this, view)
        }
    }

    // Shows the strategy's alert and drops new-document forms; reached through clearAndShowEmpty,
    // so it always runs posted.
    private fun clearAndReload() {
        eventManager.showAlert()
        clearNewDocumentForms()
    }

    // Old errors are cleared and the previous detail removed without clearing the description.
    // Then the new controller becomes currentDetail, gets its edit mode, joins the children and
    // refreshes; its view is attached in a later post.
    private fun showDetailView(controller: HubDetailController, newState: Boolean,
                               doOnComplete: HubDetailControllerSelector = null) {
        reportApiErrors()
        removeCurrentDetailView(false)
        val view = controller.view
        currentDetail = controller
        controller.setEditMode(newState)
        if (newState) {
            // Registering it as an editable form keyed by hubSchemaId keeps it alive through
            // removeCurrentDetailView until clearNewDocumentForms() or removeDocType.
            addedEditableForm[controller.hubSchemaId] = controller
        } else {
            // Only read-only details get navigation views from HubDocumentNavigator.
            detailManager.attachNavigationViews(controller)
        }
        addChild(controller)
        controller.refresh()
        this@BaseSplitController.view.post { attachDetailView(view, doOnComplete, controller) }
    }

    // -1 is MATCH_PARENT, so the detail view fills the frame in both directions.
    private fun attachDetailView(view: UIHubDetailView, doOnComplete: HubDetailControllerSelector, controller: HubDetailController) {
        view.layoutParams = FrameLayout.LayoutParams(-1, -1)
        if (doOnComplete != null) {
            doOnComplete(controller)
        } else {
            this@BaseSplitController.view.setDescriptionView(view)
            updateActivityMenu()
        }
    }

    // Posted so the teardown runs after the current UI pass, which lets callbacks such as
    // onDocumentCancelled call it.
    fun clearAndShowEmpty() {
        view.post { this@BaseSplitController.clearAndReload() }
    }

    // A missing assembly or detail view falls back to the empty state. Otherwise a read-only
    // controller is built, given a DocumentEditableForm helper, shown, and the view is recorded
    // with OfflineAuditManager; the !! on baseUri throws if the session has none.
    internal fun showHubAssembly(hubAssembly: HubAssembly?, doOnComplete: HubDetailControllerSelector) {
        if (hubAssembly == null || hubAssembly.hubDetailView == null) {
            clearAndShowEmpty()
            return
        }
        val detailView = UIHubDetailView(activity)
        val controller = HubDetailController(hubAssembly, detailView, false)

        controller.setEditableFormHelper(
                DocumentEditableForm(this, activity as CorePortalBaseActivity, controller,
                        hubAssembly.hubName))
        showDetailView(controller, false, doOnComplete)

        hubAssembly.hubDetailView?.apply {
            OfflineAuditManager.recordHubDetailView(hubAssembly.hubSchemaId,
                    ServiceLocator.getInstance().getPatientContexts(),
                    this.name, AuthSession.instance.baseUri!!, activity)

        }

    }
    private fun updatePageControl() {
        val totalCount = adapter.totalCount
        // A null count and a count of 0 both blank the control.
        if (totalCount == null) {
            view.setPageControlText("")
        } else if (totalCount == 0) {
            view.setPageControlText("")
        } else {
            // Both values get +1 for display. For example, 0 and 9 with a total count of 42 show "1-10 of 42".
            val firstPage = layoutManager.findFirstVisibleItemPosition() + 1
            val lastPage = layoutManager.findLastVisibleItemPosition() + 1
            view.setPageControlText(String.format(Locale.UK, "%d-%d of %d", firstPage, lastPage, totalCount))
        }
    }

    /**
     * 加载当前的列表页
     * @param alwaysSelectFirstItem 是否自动选中第一项
     */
    open fun invalidateListData(alwaysSelectFirstItem: Boolean = false, firstIndexToLoad: Int? = null) {
        // Everything shown is torn down first, so list and detail restart empty.
        removeCurrentDetailView(true)
        clearNewDocumentForms()
        selectedIndex = null
        // A reload happens in dual-pane mode, when row 0 must be picked, or without an index; only
        // then is the activity told and the panel reset. Otherwise the list stays and the index is
        // reselected: onDocumentDeleted passing an old selectedIndex of 3 selects row 3.
        if (dualPane || alwaysSelectFirstItem || firstIndexToLoad == null) {
            // The reload callback selects index 0 only when alwaysSelectFirstItem is set.
            adapter.reload { if (alwaysSelectFirstItem) selectItemAt(0) }
            (activity as? CorePortalBaseActivity)?.onListDataInvalidated()
            eventManager.resetPanel()
        } else {
            selectItemAt(firstIndexToLoad)
        }
    }

    // A document whose feed has errors is not shown; its errors go to the dialog bound to this
    // type. Otherwise a selection chip is added and the form is shown in edit mode, which
    // registers it in addedEditableForm.
    private fun openNewDocument(type: NewDocTypes) {
        DocumentEditableForm.createNewDocument(this, activity as CorePortalBaseActivity, type, object
            : DocumentEditableForm.DocumentEditableFormCallback {
                override fun onDocumentReady(splitEventManager: DocumentEditableForm,
                                             hubDetailViewCtrl: HubDetailController) {
                    val errors = hubDetailViewCtrl.feedErrors
                    if (errors != null && errors.isNotEmpty()) {
                        showApiErrors(errors, type)
                    } else {
                        view.addSelectionItem(type, true)
                        showDetailView(hubDetailViewCtrl, true, null)
                    }
                }

                override fun onDocumentSaved(response: DocumentResponse) {}
                override fun onDocumentCancelled() {
                    clearAndShowEmpty()
                }
            })
    }

    /**
     * 选中列表
     */
    open fun initialSelection() {
        // launched makes the create-mode start happen once per controller. In single-pane mode a
        // single type stops here, since onAddNewClicked opens that type directly; otherwise row 0
        // is selected or the empty description shown.
        if (model.isLaunchInCreateMode && canAddNew() && !launched) {
            launched = true
            showAddNewMenu(view.createNewDocButton)
            if (!dualPane) {
                model.newDocTypes?.let { if (it.size == 1) return }
                if (!model.disableAutoSelection) {
                    selectItemAt(0)
                } else {
                    view.inflateDescriptionLater()
                }
            }
        } else if (!dualPane) {
            if (!model.disableAutoSelection) {
                selectItemAt(0)
            } else {
                view.inflateDescriptionLater()
            }
        }

    }

    // A closing read-only detail reloads the list, while a closing new-document form is only
    // removed; both paths end by clearing every new-document form.
    fun onDetailClosed(hubDetailViewCtrl: HubDetailController) {
        if (!addedEditableForm.containsValue(hubDetailViewCtrl)) {
            invalidateListData()
        } else {
            removeCurrentDetailView(true)
        }
        clearNewDocumentForms()
    }

    // Drops new forms, then turns the shown detail back to read-only and reloads it.
    fun clearCurrentDetail() {
        clearNewDocumentForms()
        val controller = currentDetail
        controller?.let {
            controller.setEditMode(false)
            controller.reload(false)
        }
    }

    // Saved state is cleared first; the form for the deleted document's type, if any, is removed,
    // and the list is refreshed with isLastDocument deciding whether row 0 is picked.
    fun onDocumentDeleted(hubDetailViewCtrl: HubDetailController, hubSchemaId: String, isLastDocument: Boolean) {
        hubDetailViewCtrl.clearSavedState()
        newDocTypesMap?.let {
            val removeItem = it[hubSchemaId]
            if (removeItem != null) {
                removeDocType(removeItem)
            }
        }
        invalidateListData(isLastDocument, selectedIndex)
    }

    // Waits for the edit form to be left before clearing the list selection and opening the type.
    fun onNewTypeSelected(selectedTypes: NewDocTypes) {
        runAfterLeavingEdit(Runnable { applySelectedTypes(selectedTypes) })
    }

    // For every leave reason, the action drops all new-document forms.
    override fun createActionTask(leaveReason: NavigationAction): Runnable {
        return Runnable { clearNewDocumentForms() }
    }

    // Back presses go to the panel strategy, whose result is returned; other actions use the base
    // handling.
    override fun handleAction(root: ComponentController<*, *>, leaveReason: NavigationAction,
                              addedActions: Stack<Runnable>): Boolean {
        return if (leaveReason == NavigationAction.BACK) {
            eventManager.handleBackPressed()
        } else {
            super.handleAction(root, leaveReason, addedActions)
        }
    }

    fun reloadList() {
        invalidateListData()
    }

    // In single-pane mode a refresh selects row 0 after reloading; in dual-pane mode nothing is
    // selected.
    open fun refreshList() {
        invalidateListData(!dualPane)
    }

    // Swipe refresh is off while offline. Each form is unlinked from currentDetail before teardown
    // so the menu never points at a removed form, and the map is cleared only after the loop
    // rather than during iteration.
    fun clearNewDocumentForms() {
        setSwipeRefreshEnabled(!activity.isOfflineMode())
        view.removeAllSelectionItems()
        for (form in addedEditableForm.values) {
            if (currentDetail === form) {
                currentDetail = null
                updateActivityMenu()
            }
            form.resetTree(true)
            removeChild(form)
        }
        addedEditableForm.clear()
    }

    // A form already built for this type is shown again as it stands; only a type with no form
    // starts a new document request.
    override fun onOptionSelected(selectedTypes: NewDocTypes) {
        removeCurrentDetailView(true)
        val controller = addedEditableForm[selectedTypes.hubSchemaId]
        if (controller != null) {
            currentDetail = controller
            view.clearDescriptionLater()
            view.setDescriptionView(controller.view)
            view.selectItem(selectedTypes)
            updateActivityMenu()
        } else {
            openNewDocument(selectedTypes)
        }
    }

    // Does nothing for a null or zero count; otherwise, after the edit form is left, jumps to the
    // last row.
    fun selectPreviousItem() {
        val totalCount = adapter.totalCount
        if (totalCount != null && totalCount > 0) {
            runAfterLeavingEdit(Runnable { selectPreviousPage(totalCount) })
        }
    }

    // Leaving edit first means a collapse never drops a form before it has handled the EDIT event.
    override fun onPanelCollapsed() {
        runAfterLeavingEdit(Runnable(this::clearSelectionAndRefresh))
    }

    fun moveToFirstPage() {
        val totalCount = adapter.totalCount
        if (totalCount != null && totalCount > 0) {
            runAfterLeavingEdit(Runnable(this::selectFirstPage))
        }
    }

    // The item at index must exist and be a NetworkMonitor, or the access or cast throws. dataId
    // goes to the callback, which passes it to HubAssemblyRegistry.buildAssembly.
    open fun loadDocumentAt(index: Int, doOnComplete: HubDetailControllerSelector = null) {
        val pagedViewModel = adapter.items[index] as NetworkMonitor
        val hubSchemaId = getHubSchemaIdOf(pagedViewModel)
        val dataId = getDataIdOf(pagedViewModel)
        if (hubSchemaId == null || dataId == null) {
            clearAndShowEmpty()
            return
        }
        val request = GetHubCollectionByDataId(ServiceLocator.getInstance().patientContexts,
                hubSchemaId, dataId)
        request.callAsync(activity, HubCollectionCallback(dataId, this, doOnComplete))
    }

    // Subclasses return false to skip the ListDividerDecoration added in onRender.
    open fun shouldShowDivider(): Boolean = true

    fun showAddNewMenu(button: View) {
        runAfterLeavingEdit(Runnable { onAddNewClicked(button) })
    }

    //点击新建按钮时
    private fun onAddNewClicked(view: View) {
        // Existing forms are dropped first. Exactly one type opens directly; zero, several or null
        // types go to the strategy's option list.
        clearNewDocumentForms()
        val types = model.newDocTypes
        if (types != null && types.size == 1) {
            onOptionSelected(types[0])
        } else {
            eventManager.showOptions(view, types, model.addNewLabel)
        }
    }

    // The expanded state follows whether a detail is shown. The menu is bound to currentDetail,
    // even when null, only in a CoreDetailActivity; any other activity just logs an error.
    fun updateActivityMenu() {
        eventManager.setExpanded(currentDetail != null)
        val activity = activity
        if (activity is CoreDetailActivity) {
            activity.setMenuController(currentDetail)
            activity.invalidateOptionsMenu()
        } else {
            LogUtil.error(this, "Activity is not CoreDetailActivity")
        }
    }


    // Built on the first attachNavigationViews call, for read-only details only.
    private val detailManager by lazy { HubDocumentNavigator(this) }

    //UI部分
    override fun onRender(savedState: Bundle?, viewChanged: Boolean) {
        super.onRender(savedState, viewChanged)
        val container = view
        // The layout is inflated before recyclerView is first read below.
        container.inflateLayout()
        container.setEmptyCollectionMessage(model.emptyCollectionMessage
                ?.takeIf { it.isNotBlank() } ?: "No Item Found")
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        if (shouldShowDivider()) {
            recyclerView.addItemDecoration(ListDividerDecoration(1))
        }
        if (useGridDecoration()) {
            recyclerView.addItemDecoration(StickyHeaderDecoration(adapter))
        }
        // Every scroll refreshes the page text.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                updatePageControl()
            }
        })
        // The create button follows canAddNew, so it is disabled offline or when no types exist.
        if (canAddNew()) {
            container.setCreateNewDocumentEnable(true)
        } else {
            container.setCreateNewDocumentEnable(false)
        }
        container.setAddNewLabel(model.addNewLabel)
        // Strategy listeners are attached last, once layout and adapter are set.
        eventManager.attachListeners()
    }

    override fun onLayoutSettled() {}
    fun canDelete(): Boolean = model.canDelete
    fun canEdit(): Boolean = model.canEdit

    fun selectItemAt(index: Int) {
        // The edit form is left first. clearNewDocumentForms() then drops the new-document forms before the
        // index is selected.
        runAfterLeavingEdit(Runnable { loadIndexDeferred(index) })
    }

    // Nothing happens for a null or empty list or another activity type. Otherwise the shown
    // detail's errors are removed, and the new errors go into a dialog bound to this controller
    // and type, with closing disabled.
    private fun showApiErrors(argsFeed: List<String>?, newDocType: NewDocTypes) {
        if (argsFeed != null && argsFeed.isNotEmpty()) {
            LogUtil.warn(this, "showAPIError found")
            (activity as? CorePortalBaseActivity)?.also {
                reportApiErrors()
                val feedController = it.errorDialogManager
                feedController.addErrors(argsFeed)
                feedController.bindSource(this@BaseSplitController, newDocType)
                feedController.setCloseEnabled(false)
                feedController.updateErrors(true, false)
            }
        }
    }

    fun setEmptyMessageVisible(visible: Boolean) {
        view.setEmptyCollectionMessageVisible(visible)
    }

    fun setSwipeRefreshEnabled(enabled: Boolean) {
        view.setSwipeRefreshEnable(enabled)
    }

    // The container receives this controller only after the base class has stored the view.
    override fun setView(view: V) {
        super.setView(view)
        view.setController(this)
    }

    // Forwarded so the panel strategy can adapt to the new configuration.
    fun onConfigurationChanged(newConfig: Configuration) {
        eventManager.onConfigurationChanged(newConfig)
    }

    // The page number is not used; the text is rebuilt from the visible positions.
    override fun onPageChanged(newPage: Int?) {
        updatePageControl()
    }
}
