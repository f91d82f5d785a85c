/*
 * Shows the detail view of one hub and routes its navigation, menus and back presses. onCreate
 * reads a schema id from the launch intent and looks up the HubAssembly stored under it in
 * HubAssemblyRegistry. If that assembly has a detail view, it builds a HubDetailController around
 * a UIHubDetailView and attaches it; otherwise it shows an error text. Back, menu, drawer and
 * navigation clicks hand their final action as a callback to the controller's dispatchEvent when a
 * controller exists. Losing connectivity opens one retry dialog, and repeated failed reloads
 * restart the app. The companion object stores an assembly in the registry before starting the
 * activity, because only the schema id travels in the intent.
 */
package com.belbemex.core.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.belbemex.core.R
import com.belbemex.core.communication.ApiTask
import com.belbemex.core.communication.OfflineAuditManager
import com.belbemex.core.communication.api.hubdata.GetHubCollection
import com.belbemex.core.communication.api.hubdata.GetHubCollectionByDataId
import com.belbemex.core.configuration.AppConfiguration
import com.belbemex.core.configuration.HubNavigationPresenter
import com.belbemex.core.controllers.containers.HubNavigationController
import com.belbemex.core.helpers.editableform.PortalEditableForm
import com.belbemex.core.helpers.HubAssemblyRegistry
import com.belbemex.core.helpers.ValueParser
import com.belbemex.core.helpers.persistence.entity.EditableForm
import com.belbemex.core.helpers.LogUtil
import com.belbemex.core.helpers.NetworkHelper
import com.belbemex.core.helpers.ui.showTintedToast
import com.belbemex.core.helpers.ui.ActivityTapListener
import com.belbemex.core.helpers.JsonUtils
import com.belbemex.core.models.base.detailview.HubDetail
import com.belbemex.core.models.hub.HubAssembly
import com.belbemex.core.models.hub.HubCollection
import com.belbemex.core.models.hub.HubCollectionItem
import com.belbemex.core.models.hub.HubCollectionResults
import com.belbemex.core.security.AuthSession
import com.belbemex.core.views.containers.HubNavigationFragment
import com.belbemex.core.views.containers.HubNavigationView
import com.belbemex.core.views.containers.detailview.UIHubDetailView
import com.belbemex.corex.helpers.parseColorOrDefault

import unnamed.ComponentController
import unnamed.HubDetailController
import unnamed.HubViewOptions
import unnamed.ResultCallback
import unnamed.ServiceLocator
import unnamed.ViewRegistry

abstract class CoreDetailActivity : CorePortalBaseActivity() , ResultCallback, HubNavigationPresenter.NavigationListener {
    /**
     * Waits for the controller's layout manager to finish a layout pass and then sets the edit
     * state. onCreate registers it only when the intent or the model asks to start in edit mode.
     */
    class ControllerReadyListener
        (private val hubController: HubDetailController) : ViewRegistry.LayoutListener {
            override fun onLayoutComplete(manager: ViewRegistry?) {
                // The listener removes itself first, so the switch runs on the first completed
                // layout only and not on every later pass.
                hubController.manager.removeLayoutListener(this)
                // With no hub data there is nothing to edit, so editing is ended instead of edit
                // mode being turned on.
                if (hubController.getHubData() == null) {
                    hubController.finishEditing()
                } else {
                    hubController.setEditMode(true)
                }
            }
        }

    // Error dialog currently shown and the number of failed reload attempts
    private data class NetworkChecker(var alert: AlertDialog? = null, var retryCount: Int = 0)

    /**
     * One instance lasts for the activity's life. It is shared by the nested dialog and refresh
     * callbacks in showErrorDialog, so the retry count carries over from one dialog to the next.
     */
    private var dialogState = NetworkChecker()

    /**
     * These containers are filled by bindViews after the layout is inflated in onCreate. Until
     * then they are null, and addNavigationView and attachDetailView do nothing.
     */
    private var hubContainer: FrameLayout? = null
    private var headerContainer: FrameLayout? = null
    private var overlayContainer: FrameLayout? = null
    /**
     * Created in onCreate with an ActivityTapListener, then fed every touch event by
     * dispatchTouchEvent.
     */
    private var gestureDetector: GestureDetector? = null

    /**
     * Assigned only in onCreate, and only when the assembly has a detail view. When it is null,
     * the back, navigation and menu handlers run the plain action without dispatchEvent.
     */
    var hubController: HubDetailController? = null
        private set

    /**
     * Taken from the registry by the intent's schema id. loadHubCollection copies its hub onto the
     * rebuilt assembly.
     */
    var hubAssembly: HubAssembly? = null
        private set
    /**
     * Copied from the assembly in onCreate. Registry writes, reload requests and navigation
     * filtering all use this id.
     */
    private var hubSchemaId: String? = null
    private var hubName: String? = null

    /**
     * Starts as the same controller as hubController, but setMenuController can point it at
     * another one. Menu preparation and item handling use this field, while generic MENU and SORT
     * dispatch still goes through hubController.
     */
    private var menuController: HubDetailController? = null
    private var hubDetail: HubDetail?= null

    private var detailView: UIHubDetailView? = null
    var navigationController: HubNavigationController? = null
        private set
    /**
     * Read from the instance_id extra. The accept menu action logs an error and does nothing when
     * it is null.
     */
    private var instanceId: String? = null
    /**
     * True only when the launch extras hold a serialized draft form. onToolbarReady then tints the
     * title with the draft colour.
     */
    protected var hasDraft = false
    private var messageHub = false
    /**
     * Nothing in this class assigns this field, so isInlineHub returns false unless a subclass
     * overrides it.
     */
    private var inlineHub = false

    open fun isInlineHub(): Boolean {
        return inlineHub
    }

    fun setMenuController(controller: HubDetailController?) {
        menuController = controller
    }

    fun isMessageHub(): Boolean {
        return messageHub
    }

    /**
     * Must run after activityHubDetail has been inflated into contentFrame. A subclass that
     * overrides it must still fill these containers, or navigation views and the detail view are
     * not added.
     */
    protected open fun bindViews(){
        headerContainer = findViewById(R.id.headerContainer)
        hubContainer = findViewById(R.id.hubContainer)
        overlayContainer = findViewById(R.id.overlayContainer)
    }

    fun addNavigationView(
        navigationView: HubNavigationView,
        position: Int
    ) {
        // Position 2 selects the overlay container, and any other value selects the header. For
        // example, position 0 or 1 goes to headerContainer.
        val container =
            if (position == 2) {
                overlayContainer
            } else headerContainer

        // If bindViews has not run, the view is dropped and onNavigationViewAdded is not called.
        if (container != null) {
            container.addView(navigationView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT))

            onNavigationViewAdded()
        }
    }

    /**
     * Both containers are emptied before the hook runs, so a subclass sees no navigation views
     * left at that point.
     */
    open fun removeNavigationViews() {
        overlayContainer?.removeAllViews()
        headerContainer?.removeAllViews()
        onNavigationViewsRemoved()
    }

    /**
     * A subclass returns false here to skip setupNavigation completely, with neither a header
     * fragment nor side navigation.
     */
    protected open fun allowNavigation():Boolean{
        return true
    }

    /**
     * canFinishOnBack returns false in this class, so the value passed in is always forwarded to
     * the base class.
     */
    override fun setBackEnabled(enabled: Boolean) {
        if(canFinishOnBack()){
            super.setBackEnabled(false)
        }else {
            super.setBackEnabled(enabled)
        }
    }

    /**
     * An Int is treated as a step number to apply while reloading, and null reloads without one.
     * Any other type is ignored.
     */
    override fun onResult(data: Any?) {
        if (data is Int) {
            loadHubCollection(data)
        } else if (data == null) {
            reloadHubCollection()
        }
    }

    private fun reloadHubCollection() {
        loadHubCollection(null)
    }

    /**
     * Fetches the collection for the current schema id, rebuilds the assembly from it, and
     * replaces the registry entry under the same id. It then recreates the activity, whose
     * onCreate reads the new assembly back from the registry.
     */
    private fun loadHubCollection(step: Int?) {
        val callback = object : ApiTask.ResultCallback<HubCollectionResults?>() {
            override fun onSuccess(data: HubCollectionResults?) {
                if (data != null) {
                    val rebuiltAssembly = HubAssemblyRegistry.fromCollection(data.result, hubSchemaId)
                    // The collection comes without its hub; the current one is kept so the page can
                    // still be made a favourite.
                    rebuiltAssembly.hub = hubAssembly?.hub
                    HubAssemblyRegistry.getInstance().putAssembly(hubSchemaId!!, rebuiltAssembly)
                }
                // The step is handed to the current controller just before recreate.
                if (step != null && hubController != null) {
                    hubController!!.setStepNumber(step)
                }
                // Recreate also runs when data is null, so the activity reloads from whatever
                // assembly the registry still holds.
                recreate()
            }
        }
        GetHubCollection(hubSchemaId!!, ServiceLocator.getInstance().patientContexts).callAsync(this, callback)
    }

    /**
     * Adds a plain TextView to contentFrame. onCreate uses it when no detail view could be built.
     */
    private fun addErrorText(error: String) {
        val errorText = TextView(this)
        errorText.text = error
        contentFrame.addView(errorText)
    }

    /**
     * Opens a dialog only when none is held, so repeated connectivity losses do not stack dialogs.
     * Pressing OK asks the controller to refresh from the server. Success resets the retry count,
     * and failure increments it and reopens the dialog until the limit is reached.
     */
    private fun showErrorDialog(errorText: String) {
        if (dialogState.alert == null) {
            dialogState.alert = AlertDialog.Builder(this)
                .setMessage(errorText)
                .setPositiveButton(R.string.str_ok) { _, _ ->
                    dialogState.alert?.dismiss()
                    // The field is cleared before the refresh, so a failed refresh passes the null
                    // check below and can open a new dialog.
                    dialogState.alert = null
                    hubController?.refreshFromServer({
                        dialogState.retryCount = 0
                    }) {
                        dialogState.retryCount++
                        if (dialogState.retryCount > NetworkHelper.retryLimit - 1) {
                            dialogState.retryCount = 0
                            val timeoutText = resources.getString(R.string.failed_to_load_portal_nw_timeout)
                            showTintedToast(timeoutText, parseColorOrDefault(
                                AppConfiguration.getInstance().actionBarBackground,
                                ContextCompat.getColor(this, R.color.defaultTint)
                            ), true)
                            restartApp()
                        } else {
                            showErrorDialog(errorText)
                        }
                    }
                }
                .setCancelable(false)
                .create()
            if (dialogState.alert != null) {
                dialogState.alert?.show()
            }
        }
    }

    /**
     * Needs bindViews to have run and detailView to be set. The detail view then fills
     * hubContainer with match-parent bounds.
     */
    private fun attachDetailView() {
        detailView?.layoutParams =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        hubContainer?.addView(detailView)
    }

    /**
     * Header navigation items take precedence over the side navigation model. Side navigation is
     * skipped for inline hubs.
     */
    private fun setupNavigation() {
        if(!allowNavigation()){
            return
        }

        val headerList = coreSettings.navigationItems
        val sideNavigation = coreSettings.navigationModel
        if(headerList != null){
            val (fragment, viewModel) = HubNavigationFragment.create(
                this,
                headerList,
                hubSchemaId,
                false,
                isInlineHub()
            )

            setHubNavigation(fragment)
            // The current hub is marked as selected before events are observed, so the header
            // shows this hub as active.
            viewModel.selectedHubIdData.value = hubSchemaId
            viewModel.selectedHubEvents.observe(
                this
            ) { event ->
                val isHome = event.isHome
                val hubId = event.hubID
                if (isHome) {
                    if (hubController != null) {
                        hubController?.dispatchEvent(
                            ComponentController.NavigationAction.NAVIGATION
                        ) { appSettings.showLogin(this, false) }
                    } else {
                        appSettings.showLogin(this, false)
                    }
                } else if (hubController != null) {
                    hubController?.dispatchEvent(
                        ComponentController.NavigationAction.NAVIGATION
                    ) {
                        appSettings.openHubView(
                            this,
                            hubId,
                            true, HubViewOptions("", false, true)
                        )
                    }
                } else {
                    appSettings.openHubView(
                        this,
                        hubId,
                        true, HubViewOptions("", false, true)
                    )
                }
            }
        } else if(sideNavigation != null && !isInlineHub()){
            // The side navigation is filtered to the current hub and refreshed as soon as it is
            // created.
            navigationController = createCoreHelper()
                .createHubNavigation(sideNavigation,
                    null,
                    false)
            navigationController?.setHubFilter(hubSchemaId)
            navigationController?.refresh()

            // The first resumeView call waits for hubContainer's first global layout. The listener
            // removes itself so it runs only once, and onResume calls resumeView again after that.
            hubContainer?.viewTreeObserver
                ?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        hubContainer?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        navigationController?.resumeView()
                    }
                })

            // With a controller, the item's fetchDetailView runs inside a NAVIGATION dispatch. The
            // interceptor returns false in both branches.
            navigationController?.setClickInterceptor { itemController ->
               if(hubController != null){
                    hubController?.dispatchEvent(
                    ComponentController.NavigationAction.NAVIGATION
                ) { itemController.fetchDetailView() }
                }else {
                   itemController.fetchDetailView()
               }
                false
            }
        }
    }

    /**
     * Compares with equals. When hubController is null, this is false for any controller passed
     * in.
     */
    fun isCurrentController(controller: HubDetailController): Boolean {
        return controller == hubController
    }

    /**
     * True only when a controller exists and its layout manager reports the layout as blocked.
     */
    fun isOverlayVisible(): Boolean {
        val controller = hubController
        if (controller != null) {
            val layout = controller.manager
            if (layout != null && layout.isLayoutBlocked()) {
                return true
            }
        }
        return false
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The non-short-circuit or makes the gesture detector see every event, even when normal
        // dispatch already consumed it. The result is true if either one handled the event.
        return super.dispatchTouchEvent(ev) or gestureDetector!!.onTouchEvent(ev)
    }

    override fun onNavigationRequested(request: HubNavigationPresenter.NavigationRequest?) {
        // The navigation to the requested hub runs inside the controller's DRAWER dispatch.
        hubController?.dispatchEvent(ComponentController.NavigationAction.DRAWER) {
            coreSettings.navigateToHub(
                this,
                request
            )
        }
    }

    /**
     * The content was scrolled back to its top: the app bar shows in full again.
     */
    fun onScrollToTop() {
        appBarLayout?.setExpanded(true, true)
    }

    /**
     * Open so subclasses can change how a refresh restarts editing.
     */
    open fun refreshController() {
        hubController?.startEdit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a RESULT_OK for request code 2021 reloads the controller, passing false. The base
        // class still receives every result.
        if (requestCode == 2021 && resultCode == Activity.RESULT_OK) {
            hubController?.reload(false)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        if (hubController != null) {
            // With a controller, the base back handling runs only inside the BACK dispatch
            // callback. canFinishOnBack returns false here, so finish is not called from this
            // path.
            hubController?.dispatchEvent(ComponentController.NavigationAction.BACK) {
                super.onBackPressed()
                if (canFinishOnBack()) {
                    finish()
                }
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Not open and always false, so setBackEnabled and onBackPressed never take their finish
     * branches in this class.
     */
    fun canFinishOnBack():Boolean{
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var detailFound = false
        val registry = HubAssemblyRegistry.getInstance()
        val intentExtras = intent.extras
        var schemaId: String? = null
        if (intentExtras != null) {
            // getString gives null when the key is missing. In that case no assembly is looked up,
            // and onCreate ends by showing the error text.
            schemaId = intentExtras.getString("assembly_schema_id")
            if (intentExtras.containsKey("instance_id")) {
                instanceId = intentExtras.getString("instance_id")
            }
            if (intentExtras.containsKey("message_hub")) {
                messageHub = intentExtras.getBoolean("message_hub")
            }
        }
        if (schemaId != null) {
            // The launcher stores the assembly under this id before starting the activity. An id
            // with no entry leaves hubAssembly null.
            hubAssembly = registry.getAssembly(schemaId)
        }
        val assembly = hubAssembly
        if (assembly != null) {
            hubDetail = assembly.hubDetailView
            hubName = assembly.hubName
            hubSchemaId = assembly.hubSchemaId
        }
        // Every false emission calls showErrorDialog. Emissions that arrive while a dialog is held
        // change nothing.
        NetworkHelper.connectivityLiveData
            .observe(this) { hasConnectivity: Boolean ->
                if (!hasConnectivity) {
                    val errorText =
                        resources.getString(R.string.failed_to_load_portal_nw)
                    showErrorDialog(errorText)
                }
            }

        gestureDetector = GestureDetector(this, ActivityTapListener(this))
        val inflater = layoutInflater
        // The layout must be inflated into contentFrame before bindViews looks up its containers.
        inflater.inflate(R.layout.activityHubDetail, contentFrame, true)
        bindViews()

        window.decorView.setBackgroundColor(AppConfiguration.getInstance().appBackgroundColour)


        val name = hubName
        // An empty or missing hub name keeps the default title.
        if (name != null && name.length > 0) {
            title = name
        }
        // Runs after bindViews and after hubSchemaId is set, because navigation adds views to the
        // containers and filters by that id.
        setupNavigation()
        contentFrame.background = null

        val detail = hubDetail
        if (detail != null) {
            val backgroundColour = detail.backgroundColour
            if (backgroundColour != null) {
                // A parsed result of 0 leaves the content background cleared, as set above.
                val colour = ValueParser.parseColor(backgroundColour)
                if (colour != 0) {
                    contentFrame.setBackgroundColor(colour)
                }
            }

            val view = UIHubDetailView(this)
            detailView = view
            // Both controller fields start as this same instance.
            val controller = HubDetailController(hubAssembly, view, messageHub)
            hubController = controller
            menuController = controller
            // Must follow the hubController assignment, because restoreDraftState uses it with a
            // non-null assertion.
            restoreDraftState(intentExtras)
            if (intentExtras != null) {
                // This bundle is written by putIntentExtras under the same key. It is passed on as
                // null when absent.
                val state = intentExtras.getBundle("key_hub_c_state")
                hubController!!.setSavedState(state)
            }
            // The controller refreshes before its view is attached to hubContainer.
            hubController!!.refresh()
            attachDetailView()

            // Records that this detail view was opened with the offline audit manager, using the
            // patient contexts and the session base URI. Only this branch marks the detail as
            // found.
            if (hubAssembly?.hubDetailView != null) {
                OfflineAuditManager.recordHubDetailView(
                    hubAssembly!!.hubSchemaId,
                    ServiceLocator.getInstance().patientContexts,
                    hubAssembly!!.hubDetailView.name,
                    AuthSession.baseUri,
                    this
                )
                detailFound = true
            }
        }


        if (!detailFound) {
            val errorText = resources.getString(R.string.failed_to_load_portal)
            addErrorText(errorText)
        }
        coreSettings.setNavigationListener(this)
        val editMode = intentExtras != null && intentExtras.getBoolean("key_start_in_edit")
        val controller = hubController
        // An edit-mode start is deferred until the controller's first layout completes, through
        // ControllerReadyListener.
        if (controller != null && (editMode || controller.model.isLaunchInEditMode())) {
            val layout = controller.manager
            layout.addLayoutListener(ControllerReadyListener(controller))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        // The hub detail menu is inflated before the base class adds its items. Returning true
        // always shows the menu.
        inflater.inflate(R.menu.menu_hubdetail, menu)
        super.onCreateOptionsMenu(menu)

        return true
    }

    override fun onDestroy() {
        if (dialogState.alert?.isShowing == true) {
            dialogState.alert?.dismiss()
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // menuController gets the first chance to handle the item. When it does, the activity
        // result is set to RESULT_OK.
        val controller = menuController
        if (controller != null && controller.handleMenuItem(item) { setResult(Activity.RESULT_OK) }) {
            return true
        }
        var processed = true
        // Edit, save and accept go to menuController. Generic menu dispatch further down uses
        // hubController instead.
        if (item.itemId == R.id.actionEdit && controller != null) {
            controller.beginEditOrShowNote()
        } else if (item.itemId == R.id.actionSave && controller != null) {
            controller.saveFormWith { setResult(Activity.RESULT_OK) }
        } else if (item.itemId == R.id.actionAccept && controller != null) {
            val id = instanceId
            if (id != null) {
                // A confirmed accept finishes the activity, and a failure shows a toast tinted
                // with the action bar colour.
                controller.showConfirmation(
                    id,
                    hubSchemaId,
                    { finish() }
                ) {
                    val failureText =
                        resources.getString(R.string.message_hub_accept_failure)
                    showTintedToast(
                        failureText, parseColorOrDefault(
                            AppConfiguration.getInstance().actionBarBackground,
                            ContextCompat.getColor(this, R.color.defaultTint)
                        ), true)
                }
            } else {
                LogUtil.error(this, "Instance ID is null, unable to trigger accept callback")
            }
        } else if (item.subMenu == null && hubController != null) {
            var action = ComponentController.NavigationAction.MENU
            if (item.itemId == R.id.actionSort) {
                action = ComponentController.NavigationAction.SORT
            }
            processed =
                hubController!!.dispatchEvent(action) { super.onOptionsItemSelected(item) }
        } else {
            processed = super.onOptionsItemSelected(item)
        }
        return processed
    }

    override fun onPause() {
        super.onPause()
        // Paired with resumeView in onResume, so the side navigation is paused whenever the
        // activity is not in the foreground.
        navigationController?.pauseView()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)
        // If menuController claims the menu, the sort visibility rule below is skipped.
        if (menuController?.prepareOptionsMenu(menu, isInlineHub(), messageHub) == true) {
            return true
        }
        if (!isInlineHub() && !messageHub && hubDetail != null) {
            var menuItem: MenuItem? = null
            if (menu != null) {
                menuItem = menu.findItem(R.id.actionSort)
            }
            // Sort is hidden only for hubs that are neither inline nor message hubs and whose
            // detail disables sorting and filtering.
            if (menuItem != null && hubDetail!!.isDisableSortAndFiltering) {
                menuItem.isVisible = false
            }
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        navigationController?.resumeView()
    }

    override fun onToolbarReady() {
        super.onToolbarReady()
        if (hasDraft) {
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar?.setTitleTextColor(resources.getColor(R.color.draftTitle, theme))
        }
    }

    /**
     * Only the presence of the serialized draft is checked here. A draft or an edit-mode start
     * attaches a PortalEditableForm helper to the controller. Requires hubController to be set.
     */
    protected open fun restoreDraftState(intentExtras: Bundle?) {
        var serializedDraft: String? = null
        var launchedInEditorMode = false
        if (intentExtras != null) {
            serializedDraft = intentExtras.getString("key_draft_editable_form")
            launchedInEditorMode = intentExtras.getBoolean("key_start_in_edit")
        }
        hasDraft = serializedDraft != null
        if (hasDraft || launchedInEditorMode) {
            hubController!!.setEditableFormHelper(PortalEditableForm(this, hubName, hubController))
        }
    }

    /**
     * Copies the launch extras that onCreate and the launchers use, and adds the controller's
     * saved state under key_hub_c_state. onCreate later passes that state to setSavedState.
     */
    override fun putIntentExtras(intentExtra: Bundle) {
        super.putIntentExtras(intentExtra)
        val intent = intent
        val draft = intent.getBooleanExtra("isDraft", false)
        val schemaId = intent.getStringExtra("assembly_schema_id")
        val schemaRestore = intent.getStringExtra("assembly_schema_id_split")
        val instanceRestore = intent.getStringExtra("assembly_document_id_split")
        intentExtra.putBoolean("isDraft", draft)
        intentExtra.putString("assembly_schema_id", schemaId)
        intentExtra.putString("assembly_schema_id_split", schemaRestore)
        intentExtra.putString("assembly_document_id_split", instanceRestore)
        val controller = hubController
        if (controller != null) {
            val currentState = Bundle()
            controller.saveState(currentState)
            intentExtra.putBundle("key_hub_c_state", currentState)
        }
    }

    companion object HubActivityLauncher {

        /**
         * Uses the form's cached collection results when present. Otherwise it fetches by data id
         * when that id is non-blank, then by hub, then by schema id. Every path ends in
         * openDraftOrEdit.
         */
        @JvmStatic
        fun launchEditForm(
            activity: CoreBaseActivity,
            editableForm: EditableForm,
            launchCode: Int,
            coreDetailActivityClass: Class<out CoreDetailActivity>
        ) {
            val resultData = editableForm.hubCollectionResults
            if (resultData != null) {
                openDraftOrEdit(
                    activity, resultData.result, editableForm,
                    launchCode, coreDetailActivityClass
                )
            } else {
                val callback = HubCollectionCallback(
                    editableForm,
                    this, activity, launchCode, coreDetailActivityClass
                )
                val hub = editableForm.hub
                val dataId = editableForm.dataId
                if (dataId != null) {
                    // A data id made only of spaces trims to length 0 and falls through to the hub
                    // or schema id fetch.
                    if (dataId.trim().length > 0) {
                        GetHubCollectionByDataId(
                            ServiceLocator.getInstance().patientContexts,
                            editableForm.dataId!!,
                            editableForm.hubSchemaId).callAsync(activity, callback)
                        return
                    }
                }
                if (hub != null) {
                    GetHubCollection(hub, ServiceLocator.getInstance().patientContexts).callAsync(activity, callback)
                } else {
                    GetHubCollection(
                        editableForm.hubSchemaId, ServiceLocator.getInstance().patientContexts).callAsync(activity, callback)
                }
            }
        }

        /**
         * Needs an assembly that has a detail view; otherwise it logs and returns. The registry
         * write must come before startActivity, because onCreate looks the assembly up by its
         * schema id.
         */
        @JvmStatic
        fun launchHub(
            context: Context, assembly: HubAssembly?, clearTop: Boolean, startInEditorMode: Boolean,
            coreDetailActivityClass: Class<out CoreDetailActivity>) {
            if (assembly == null) {
                LogUtil.error(coreDetailActivityClass, "hubAssembly is null")
                return
            }
            if (assembly.hubDetailView == null) {
                LogUtil.error(coreDetailActivityClass, "no detail view is found")
                return
            }
            HubAssemblyRegistry.getInstance().putAssembly(assembly.hubSchemaId, assembly)
            val intent = Intent(context, coreDetailActivityClass)
            if (clearTop) {
                // With clearTop set, the activity starts in a new task and clears the activities
                // above an existing instance.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            if (startInEditorMode) {
                intent.putExtra("key_start_in_edit", true)
            }
            val bundle = Bundle()
            bundle.putString("assembly_schema_id", assembly.hubSchemaId)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

        /**
         * Refuses a collection that has API feed errors. A null collection passes through to
         * openEditor.
         */
        @JvmStatic
        private fun openDraftOrEdit(
            callingActivity: Activity,
            collection: HubCollection?,
            form: EditableForm,
            launchCode: Int,
            hubDetailClass: Class<out CoreDetailActivity>
        ) {
            if (collection != null) {
                val resultErrors = collection.apiFeedErrors
                if (resultErrors != null && !resultErrors.isEmpty()) {
                    LogUtil.error(
                        callingActivity,
                        "can't edit views with errors, this condition shouldn't happen, " +
                                "because method is used to open drafts and views with errors will not normally " +
                                " have drafts"
                    )
                    return
                }
            }
            openEditor(callingActivity, collection, form, launchCode, hubDetailClass)
        }

        /**
         * Builds an assembly from the collection, using the hub's name and attaching the hub when
         * the form has one. It stores the assembly under the form's schema id. The form travels as
         * JSON, which makes restoreDraftState set hasDraft in the new activity.
         */
        @JvmStatic
        private fun openEditor(
            callingActivity: Activity,
            collection: HubCollection?,
            form: EditableForm,
            launchCode: Int,
            hubDetailClass: Class<out CoreDetailActivity>
        ) {
            val schemaId = form.hubSchemaId
            val hub = form.hub
            val hubAssembly: HubAssembly
            if (hub != null) {
                hubAssembly = HubAssemblyRegistry.buildAssembly(collection, schemaId, hub.hubName)
                hubAssembly.setHub(form.hub)
            } else {
                hubAssembly = HubAssemblyRegistry.fromCollection(collection, schemaId)
            }
            HubAssemblyRegistry.getInstance().putAssembly(schemaId, hubAssembly)
            val intent = Intent(callingActivity, hubDetailClass)
            val bundle = Bundle()
            bundle.putString("assembly_schema_id", schemaId)
            bundle.putString("key_draft_editable_form", JsonUtils.toJson(form))
            intent.putExtras(bundle)
            // A missing activity only prints the stack trace, so the caller gets no result for
            // launchCode.
            try {
                callingActivity.startActivityForResult(intent, launchCode)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }

        /**
         * Puts the form's edited data onto a fetched collection item and then opens the editor. An
         * empty item list launches nothing.
         */
        class HubCollectionCallback(private val form: EditableForm, private val launcher: HubActivityLauncher,
                                    private val callingActivity: CoreBaseActivity, private val launchCode: Int,
                                    private val hubDetailClass: Class<out CoreDetailActivity>
        ) : ApiTask.ResultCallback<HubCollectionResults?>() {
            override fun onSuccess(data: HubCollectionResults?) {
                if (data != null) {
                    val items = data.result.items
                    if (items.isEmpty()) {
                        return
                    }
                    val schemaId = form.hubSchemaId
                    val hubData = form.editedHubData
                    if (hubData != null) {
                        var item: HubCollectionItem? = null
                        // The first item whose schema id matches the form's is used, falling back
                        // to the first item. For example, with items A and B and form schema B,
                        // item B gets the data; with schema C, item A does.
                        for (currentItem in items) {
                            if (schemaId == currentItem.hubSchemaId) {
                                item = currentItem
                                break
                            }
                        }
                        if (item == null) {
                            item = items[0]
                        }
                        item.data = hubData
                    }
                    // Runs only when data is non-null. A null result opens nothing.
                    launcher.openDraftOrEdit(callingActivity, data.result, form, launchCode,
                        hubDetailClass)
                }
            }
        }
    }
}
