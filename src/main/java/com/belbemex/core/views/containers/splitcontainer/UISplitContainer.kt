package com.belbemex.core.views.containers.splitcontainer


import com.belbemex.core.R
import android.content.Context
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.belbemex.core.ResourceIds
import com.belbemex.core.configuration.AppConfiguration
import com.belbemex.core.models.components.containers.NewDocTypes
import com.belbemex.core.models.components.containers.SplitContainerStyling
import com.belbemex.core.views.CheckableLinearLayout
import com.belbemex.core.views.base.RapportContainerFrame

import unnamed.BaseSplitController

/**
 * Base container with a selection list and a content area.
 * Required IDs:
 *  [com.belbemex.core.R.id.flDescriptionBase]: FrameLayout that is used as base for the content.
 *  [com.belbemex.core.R.id.llCreateNewPanel]: LinearLayout that is used as base for the create new button.
 *  [com.belbemex.core.R.id.llCreateNewOptions]: LinearLayout used as container for the add new options.
 *  [com.belbemex.core.R.id.llSelectionListBase]: Base layout for the list screen.
 *  [com.belbemex.core.R.id.swipeRefresh]: Swipe refresh for the list.
 *  [com.belbemex.core.R.id.rvContent]: Recycler view for the list.
 *  [com.belbemex.core.R.id.navigationLayout]: Base layout for the navigation controls. Used for styling the navigation layout.
 *  [com.belbemex.core.R.id.btnMoveFirst]: Move to first button.
 *  [com.belbemex.core.R.id.btnMovePrevious]: Move to previous button.
 *  [com.belbemex.core.R.id.tvPageControl]: Page control text.
 *  [com.belbemex.core.R.id.tvEmptyCollectionMessage]: Text view for the empty collection message.
 *  [com.belbemex.core.R.id.ivCreateNew]: Image view for the create new button with plus image.
 *  [com.belbemex.core.R.id.tvCreateNew]: The text view for create new button.
 *
 */
open class UISplitContainer(context: Context) : RapportContainerFrame(context),
    View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Cache of the requested views
     */
    protected var viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * The controller must be set through setController before any click, refresh, configuration
     * change or selection with notifyController reaches this view. Reading it earlier throws.
     */
    private lateinit var controller: BaseSplitController<*, *>

    private var selectedType: NewDocTypes? = null

    private var emptyCollectionMessage: String? = null

    private val editItemMap = HashMap<NewDocTypes, CheckableLinearLayout>()

    /**
     * Get the base layout for the content.
     */
    val contentBase: FrameLayout
        get() = findCachedView(R.id.flDescriptionBase) as FrameLayout

    /**
     * Get the button used for creating new items.
     */
    val createNewDocButton: View
        get() = findCachedView(R.id.llCreateNewPanel) as LinearLayout

    /**
     * Get the list view.
     */
    val listView: View
        get() = findCachedView(R.id.llSelectionListBase) as LinearLayout

    /**
     * Get the recycler view for the items.
     */
    val recyclerView: RecyclerView
        get() = findCachedView(R.id.rvContent) as RecyclerView

    /**
     * Found views are kept by id for the life of the container. A missing id returns null and is
     * not stored, so each later call searches again. Most callers cast the result to a non-null
     * type, so every required id must be in the inflated layout.
     */
    open fun findCachedView(id: Int): View? {
        return viewCache[id] ?: findViewById<View?>(id)?.also {
            viewCache[id] = it
        }
    }

    /**
     * Clear the selected description from the content base.
     */
    open fun clearDescriptionLater() {
        // This is posted rather than run now, so it takes effect in queue order with
        // setDescriptionView, which also posts.
        post {
            clearDescriptionView(this)
        }
    }

    override fun onClick(view: View) {
        // The click is matched by identity against the cached buttons. Any other view is ignored.
        if (view == findCachedView(R.id.btnMoveFirst)) {
            controller.moveToFirstPage()
        } else if (view == findCachedView(R.id.btnMovePrevious)) {
            controller.selectPreviousItem()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        controller.onConfigurationChanged(newConfig)
    }

    /**
     * Inflate container layout.
     */
    open fun inflateLayout() {
        // bindListeners must come after inflation, because the buttons and the swipe layout only
        // exist once the layout is inflated.
        inflate(context, R.layout.splitContainer, this)
        bindListeners()
        (findCachedView(R.id.flDescriptionBase) as FrameLayout).setBackgroundColor(AppConfiguration.getInstance().appBackgroundColour)
    }

    /**
     * Set the style of the add new section.
     *
     * @param styling The styling object.
     */
    fun setAddNewDocStyle(styling: SplitContainerStyling) {
        //Background
        styling.backgroundColour?.toInt()?.let {
            (findCachedView(R.id.llCreateNewPanel) as LinearLayout).setBackgroundColor(it)
        }

        //Text label
        styling.textColour?.toInt()?.let {
            (findCachedView(R.id.tvCreateNew) as TextView).setTextColor(it)

            (findCachedView(R.id.ivCreateNew) as ImageView).setColorFilter(it, PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Set the label used in the create new button. When null is provided the default value is used.
     *
     * @param label The text to set. Null to use default value.
     */
    fun setAddNewLabel(label: String?) {
        (findCachedView(R.id.tvCreateNew) as TextView).text = label ?: resources.getString(ResourceIds.createNewDefault)
    }

    /**
     * Set the (split) controller that manages how events are handled.
     *
     * @param controller The controller to use.
     */
    fun setController(controller: BaseSplitController<*, *>) {
        this.controller = controller
    }

    /**
     * Set whether creating a new file is possible.
     *
     * @param enable True to allow creating of a new document.
     */
    fun setCreateNewDocumentEnable(enable: Boolean) {
        if (enable) {
            findCachedView(R.id.llCreateNewPanel)!!.visibility = View.VISIBLE
            findCachedView(R.id.llCreateNewOptions)!!.visibility = View.VISIBLE
            val splitView = this
            // A new listener replaces the old one on each enable call. Disabling hides both
            // layouts but leaves the listener attached.
            findCachedView(R.id.llCreateNewPanel)!!.setOnClickListener { view ->
                splitView.controller.showAddNewMenu(
                    view
                )
            }
        } else {
            findCachedView(R.id.llCreateNewPanel)!!.visibility = View.GONE
            findCachedView(R.id.llCreateNewOptions)!!.visibility = View.GONE
        }
    }

    /**
     * Sets the description view to the content base.
     *
     * @param viewToAdd The view to show in the content base.
     */
    open fun setDescriptionView(viewToAdd: View) {
        val splitView = this
        // The old content is removed and the new view is added inside the posted block, so the two
        // steps happen together after calls already queued.
        post {
            showDescriptionView(splitView, viewToAdd)
        }
    }

    /**
     * Set the message used when the collection is empty.
     *
     * @param emptyCollectionMessage The message to be dispalyed.
     */
    fun setEmptyCollectionMessage(emptyCollectionMessage: String) {
        this.emptyCollectionMessage = emptyCollectionMessage
        (findCachedView(R.id.tvEmptyCollectionMessage) as TextView).text = emptyCollectionMessage
    }

    /**
     * Set the visibility of the empty collection message.
     *
     * @param visible True to make it visible.
     */
    fun setEmptyCollectionMessageVisible(visible: Boolean) {
        val visibilityMode = if (visible) View.VISIBLE else View.GONE
        (findCachedView(R.id.tvEmptyCollectionMessage) as TextView).visibility = visibilityMode
    }

    /**
     * Set the view that is used to set the filter banner.
     *
     * @param filterBanner The view to set.
     */
    fun setFilterBanner(filterBanner: View) {
        (findCachedView(R.id.flFilterBanner) as FrameLayout).removeAllViews()
        (findCachedView(R.id.flFilterBanner) as FrameLayout).addView(filterBanner, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Set the background colour of the (document) list.
     *
     * @param colour The colour to set.
     */
    fun setListBackground(colour: Int?) {
        // A null colour leaves the current background unchanged.
        colour?.toInt()?.let {
            (findCachedView(R.id.llSelectionListBase) as LinearLayout).setBackgroundColor(it)
        }
    }

    /**
     * Changes the visibility of the page navigation elements at the bottom of the list.
     *
     * @param visible True to make visible.
     */
    fun setNavigationLayoutVisible(visible: Boolean) {
        (findCachedView(R.id.navigationLayout) as LinearLayout).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Set the style of the page navigation controls.
     *
     * @param styling The styling object.
     */
    fun setNavigationStyle(styling: SplitContainerStyling) {
        //Background colour
        styling.backgroundColour?.toInt()?.let {
            (findCachedView(R.id.navigationLayout) as LinearLayout).setBackgroundColor(it)
        }

        //Text colour
        styling.textColour?.toInt()?.let {
            (findCachedView(R.id.tvPageControl) as TextView).setTextColor(it)

            //Tint navigation buttons
            (findCachedView(R.id.btnMoveFirst) as ImageButton).setColorFilter(it, PorterDuff.Mode.SRC_IN)
            (findCachedView(R.id.btnMovePrevious) as ImageButton).setColorFilter(it, PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Set the text that is displayed in the page control.
     *
     * @param message The text to be set.
     */
    fun setPageControlText(message: String) {
        (findCachedView(R.id.tvPageControl) as TextView).text = message
    }

    /**
     * Set whether the document list can be refreshed.
     *
     * @param enable True to allow refreshing.
     */
    fun setSwipeRefreshEnable(enable: Boolean) {
        (findCachedView(R.id.swipeRefresh) as SwipeRefreshLayout).isEnabled = enable
    }

    private fun clearDescriptionView(splitContainer: UISplitContainer) {
        (splitContainer.findCachedView(R.id.flDescriptionBase) as FrameLayout).removeAllViews()
    }

    private fun showDescriptionView(splitContainer: UISplitContainer, viewToAdd: View) {
        (splitContainer.findCachedView(R.id.flDescriptionBase) as FrameLayout).removeAllViews()
        (splitContainer.findCachedView(R.id.flDescriptionBase) as FrameLayout).addView(viewToAdd)
    }

    private fun bindListeners() {
        (findCachedView(R.id.btnMoveFirst) as ImageButton).setOnClickListener(this)
        (findCachedView(R.id.btnMovePrevious) as ImageButton).setOnClickListener(this)
        (findCachedView(R.id.swipeRefresh) as SwipeRefreshLayout).setOnRefreshListener(this)
    }

    fun inflateDescriptionLater() {
        val splitView = this
        (findCachedView(R.id.flDescriptionBase) as FrameLayout).post {
            inflateDescriptionLayout(splitView)
        }
    }

    private fun inflateDescriptionLayout(splitContainer: UISplitContainer) {
        LayoutInflater.from(splitContainer.context).inflate(R.layout.descriptionPlaceholder, splitContainer.findCachedView(R.id.flDescriptionBase) as FrameLayout?, true)
    }

    override fun onRefresh() {
        // The indicator is switched off as soon as refreshList returns, without waiting for any
        // later result.
        controller.refreshList()
        (findCachedView(R.id.swipeRefresh) as SwipeRefreshLayout).isRefreshing = false
    }

    fun addSelectionItem(selectedType: NewDocTypes, selectNow: Boolean): CheckableLinearLayout {
        // The item is inflated with no parent and only added to the options layout below.
        val view = inflate(context, R.layout.selectionItem, null)
        val itemView = view as CheckableLinearLayout
        val textView = itemView.findViewById<CheckedTextView>(R.id.tvItemText)
        textView!!.text = selectedType.getDisplayText()
        val splitView = this
        itemView.setOnClickListener(OnClickListener { view -> onSelectedTypeClicked(splitView, selectedType, view) })
        // Selecting immediately also asks the controller to clear its own selection.
        if (selectNow) {
            this.selectedType = selectedType
            itemView.isChecked = true
            notifyController()
        }
        // The item is kept in the map and appended to the options layout after earlier items.
        editItemMap[selectedType] = itemView
        (findCachedView(R.id.llCreateNewOptions) as LinearLayout).addView(itemView)
        return itemView
    }

    private fun onSelectedTypeClicked(splitContainer: UISplitContainer, selectedType: NewDocTypes, view: View) {
        // A click only reports the type. Checking the item and setting selectedType are left to
        // selectItem.
        splitContainer.controller.onNewTypeSelected(selectedType)
    }

    private fun clearSelection() {
        // Every item is unchecked, but the controller is not told.
        for (selectionOption in editItemMap.values) {
            selectionOption.isChecked = false
        }
        selectedType = null
    }

    fun resetSelection() {
        clearSelection()
    }

    fun removeAllSelectionItems() {
        val iterator = editItemMap.entries.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            val linearLayout = next.value
            (findCachedView(R.id.llCreateNewOptions) as LinearLayout).removeView(linearLayout)
            // The selection is cleared on the first entry removed, whichever type it was, so
            // clearDescriptionLater is posted at most once per call.
            if (selectedType != null) {
                selectedType = null
                clearDescriptionLater()
            }
            // Removing through the iterator keeps the loop free of
            // ConcurrentModificationException.
            iterator.remove()
        }
    }

    fun removeSelectionItem(newDocType: NewDocTypes) {
        val linearLayout = editItemMap.remove(newDocType)
        (findCachedView(R.id.llCreateNewOptions) as LinearLayout).removeView(linearLayout)
        // The current selection is cleared only when its own type was removed.
        if (selectedType != null && selectedType == newDocType) {
            selectedType = null
            clearDescriptionLater()
        }
    }

    fun selectItem(newDocType: NewDocTypes) {
        val item = editItemMap[newDocType]
        if (item != null) {
            item.isChecked = true
            // The controller clears its selection before selectedType changes. Other items are not
            // unchecked. An unknown type only resets selectedType.
            notifyController()
            selectedType = newDocType
        } else {
            selectedType = null
        }
    }

    private fun notifyController() {
        controller.clearSelection()
    }
}
