/*
 * A container view that inflates one of five hub detail layouts into itself, binds the child views
 * it finds, and lets a HubDetailController drive what is shown. inflateLayoutVariant must run
 * before the other methods, because it sets flContent and the nullable view fields that they
 * dereference, often with !!. Content goes into flContent through setContent and is sized by
 * setContentWidth and updateContentWidth. Steppers, navigation bars and the empty-document panel
 * are switched on and off from outside. Pull-to-refresh and the empty-document button call back
 * into the controller, and touch interception is decided by TouchInterceptor's shouldIntercept
 * using exceptionViews.
 */
package com.belbemex.core.views.containers.detailview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnLayout
import androidx.core.view.updateLayoutParams
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belbemex.core.R
import com.belbemex.core.configuration.CoreApplication
import com.belbemex.core.controllers.containers.gridlayout.GridStateTracker
import com.belbemex.core.helpers.TouchInterceptor
import com.belbemex.core.helpers.ui.DensityScaler
import com.belbemex.core.helpers.ui.ViewUtils
import com.belbemex.core.views.base.RapportContainerFrame
import java.lang.ref.WeakReference
import kotlin.math.max
import unnamed.HubDetailController
import unnamed.toPixelsInt

class UIHubDetailView(context: Context) : RapportContainerFrame(context), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, TouchInterceptor {
    var svVertical: NestedScrollView? = null
    /**
     * Reading this before inflateLayoutVariant has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var flContent: FrameLayout
        private set
    private var emptyDocumentPanel: ConstraintLayout? = null
    private var emptyDocumentButton: Button? = null
    var controller: HubDetailController? = null
    /**
     * Returns the stepper defined by layout.
     */
    var topStepper: UIDetailViewStepper? = null
        private set
    var bottomStepper: UIDetailViewStepper? = null
        private set
    var flScrollNavigationTop: FrameLayout? = null
    var flScrollNavigationBottom: FrameLayout? = null
    private var hubNameView: TextView? = null
    /**
     * Stored in pixels and 0 until setContentWidth is called; updateContentWidth takes the larger
     * of this and the screen width, so 0 means plain screen width.
     */
    private var contentWidth: Int = 0
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var mainView: View? = null
    private var topNavigationContainer: FrameLayout? = null
    private var bottomNavigationContainer: FrameLayout? = null
    /**
     * Set only by layout variant 4; setContent reads it to decide whether to force a fixed content
     * width.
     */
    private var wideLayout = false
    /**
     * Maps view ids to views found in the current layout; inflateLayoutVariant clears it because
     * cached views belong to the hierarchy it removes.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()



    init {
        isFocusable = true
        isFocusableInTouchMode = true
    }

    @SuppressLint("InflateParams", "ClickableViewAccessibility")
    private fun initViews() {
        svVertical = findViewById(R.id.svVertical)
        // Unlike the other lookups, this one throws if the inflated layout has no flContent.
        flContent = findViewById<FrameLayout>(R.id.flContent)!!
        topStepper = findViewById(R.id.fvvlTopStepper)
        bottomStepper = findViewById(R.id.fvvlBottomStepper)
        emptyDocumentPanel = findViewById(R.id.csEmptyDocumentActionPanel)
        emptyDocumentButton = findViewById(R.id.createDocumentButton)
        hubNameView = findViewById(R.id.tvHubName)
        swipeRefresh = findViewById(R.id.srIndoorView)
        topNavigationContainer = findViewById(R.id.flTopNavigation)
        bottomNavigationContainer = findViewById(R.id.flBottomNavigation)
        flScrollNavigationTop = findViewById(R.id.flScrollNavigationTop)
        flScrollNavigationBottom = findViewById(R.id.flScrollNavigationBottom)

        emptyDocumentButton!!.setOnClickListener(this)
        // The listener always returns true, so the panel consumes every touch.
        emptyDocumentPanel!!.setOnTouchListener { v, event -> consumeTouch(v, event) }
        swipeRefresh?.setOnRefreshListener(this)
    }

    // Swallows touches so they don't reach the views below the panel
    private fun consumeTouch(v: View, e: MotionEvent) = true

    private fun setRefreshing(isRefreshing: Boolean) {
        swipeRefresh?.setRefreshing(isRefreshing)
    }

    override fun onRefresh() {
        // The callback stops the refresh spinner once the controller's refresh completes; the
        // second argument is passed as null.
        controller!!.refreshFromServer({ setRefreshing(false) }, null)
    }

    /**
     * Sets steppers. Only the top or the bottom stepper is shown.
     */
    fun populateSteppers(documentsNames: ArrayList<String>?, showTopStepper: Boolean, gridStateTracker: GridStateTracker) {
        // A null or empty list returns early and leaves both steppers' visibility as it was.
        if (documentsNames.isNullOrEmpty()) {
            return
        }
        // At most one stepper is visible afterwards; both receive the same names, tracker and the
        // controller's isNested flag.
        if (showTopStepper) {
            topStepper!!.apply {
                visibility = View.VISIBLE
                setSteps(documentsNames, gridStateTracker, this@UIHubDetailView.controller!!.isNested())
            }
            bottomStepper!!.visibility = View.GONE
        } else {
            topStepper!!.visibility = View.GONE
            bottomStepper!!.apply {
                visibility = View.VISIBLE
                setSteps(documentsNames, gridStateTracker, this@UIHubDetailView.controller!!.isNested())
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun clearLayouts() {
        // Navigation bars in the top and bottom navigation containers are left in place;
        // clearNavigationContainers removes those.
        flContent.removeAllViews()
        flScrollNavigationTop?.removeAllViews()
        flScrollNavigationBottom?.removeAllViews()
        svVertical?.setOnTouchListener(null)
    }

    override fun onClick(view: View) {
        // The keyboard is hidden on every click, but only the empty-document button hides the
        // panel and finishes editing.
        controller!!.activity.hideKeyboard()
        if (view === emptyDocumentButton) {
            emptyDocumentPanel?.visibility = View.GONE
            controller!!.finishEditing()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The screen width can change with the configuration, for example on rotation, so the
        // content width is recomputed.
        updateContentWidth()
    }

    /**
     * Weak references keep this set from holding registered views in memory.
     */
    override val exceptionViews: HashSet<WeakReference<View>> = HashSet()

    override fun addExceptionView(view: View, includeDescendants: Boolean) = super.addExceptionView(view, includeDescendants)
    override fun removeExceptionView(view: View) = super.removeExceptionView(view)
    override var interceptTouch: Boolean = false
    /**
     * interceptTouch starts false, and the intercept decision comes entirely from
     * TouchInterceptor.shouldIntercept.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = super<TouchInterceptor>.shouldIntercept(ev)

    /**
     * Inflates one of the layout variants (0 to 4) and binds its views.
     */
    fun inflateLayoutVariant(context: Context, layoutId: Int) {
        // Resets all per-layout state so nothing from a previous variant survives.
        removeAllViews()
        viewCache.clear()
        wideLayout = false

        // mainView is flTableLayout for variants 0, 1 and 3 and srIndoorView for 2 and 4;
        // setEmptyDocumentPanelVisible hides it while the panel shows.
        when (layoutId) {
            0 -> {
                inflate(context, R.layout.hub_detail_base, this)
                mainView = findViewById(R.id.flTableLayout)
            }
            1 -> {
                inflate(context, R.layout.hub_detail_additional_navigation, this)
                mainView = findViewById(R.id.flTableLayout)
            }
            2 -> {
                inflate(context, R.layout.hub_detail_one_column, this)
                mainView = findViewById(R.id.srIndoorView)
            }
            3 -> {
                inflate(context, R.layout.hub_detail_one_column_additional_navigation, this)
                mainView = findViewById(R.id.flTableLayout)
            }
            4 -> {
                inflate(context, R.layout.hub_detail_column_max_width, this)
                mainView = findViewById(R.id.srIndoorView)
                wideLayout = true
            }
        }
        // Inflated without attaching, then added last, so this frame sits above the variant's
        // views.
        addView(LayoutInflater.from(context).inflate(R.layout.element_framelayout, this, false))
        initViews()
    }

    fun setContent(v: View) {
        flContent.removeAllViews()
        flContent.addView(v)

        // Applies only to variant 4 on non-tablets. For example, with a 1080 px screen and a 300
        // px side menu, flContent and each child are set to 780 px.
        if (wideLayout && !context.resources.getBoolean(R.bool.is_tablet)) {
            val screenSize = ViewUtils.getScreenSize(context)
            val menuContainerWidth = context.resources.getInteger(R.integer.rapport_side_menu_width).toPixelsInt()
            val contentWidth = screenSize.x - menuContainerWidth

            // A view that has not been laid out reports width 0, so the first call always writes
            // the layout params; later calls skip views already at the target width.
            if (flContent.width != contentWidth) {
                flContent.updateLayoutParams { width = contentWidth }
            }
            for (i in 0 until flContent.childCount) {
                val child = flContent.getChildAt(i)
                if (child.width != contentWidth) {
                    child.updateLayoutParams { width = contentWidth }
                }
            }
        }
    }

    /**
     * Sets content width.
     *
     * @param widthDp desired minimal width of content
     */
    fun setContentWidth(widthDp: Int) {
        // The dp value is stored as pixels, and the width is applied right away.
        contentWidth = DensityScaler.dpToPx(widthDp)
        updateContentWidth()
    }

    fun setEmptyDocumentPanelVisible(isVisible: Boolean) {
        emptyDocumentPanel!!.visibility = if (isVisible) View.VISIBLE else View.GONE
        // The panel and mainView are always toggled opposite to each other.
        mainView!!.visibility = if (isVisible) View.GONE else View.VISIBLE

        // With no current activity the button keeps its previous visibility; in offline mode it is
        // hidden, because it would start document creation.
        CoreApplication.getCurrentActivity()?.let {
            emptyDocumentButton!!.visibility = if (it.isOfflineMode) View.GONE else View.VISIBLE
        }
    }

    fun setSwipeRefreshEnable(isEnable: Boolean) {
        swipeRefresh?.isEnabled = isEnable
    }

    fun setHubName(name: String) {
        hubNameView!!.text = String.format(resources.getString(R.string.hub_detail_create_msg_replace), name)
    }

    fun clearNavigationContainers() {
        topNavigationContainer!!.removeAllViews()
        bottomNavigationContainer!!.removeAllViews()
    }

    fun scrollToTopNavigation() {
        // The target is the bottom edge of the top scroll navigation, so the view scrolls just
        // past it, or to 0 when that container is absent.
        svVertical?.smoothScrollTo(0, flScrollNavigationTop?.bottom ?: 0)
    }

    fun setNavigationBar(navigationBar: View, isBottom: Boolean) {
        // Clearing both containers first keeps at most one navigation bar attached.
        clearNavigationContainers()
        if (isBottom) {
            bottomNavigationContainer!!.addView(navigationBar)
        } else {
            topNavigationContainer!!.addView(navigationBar)
        }
    }

    fun updateContentWidth() {
        val screen = ViewUtils.getScreenSize(context)
        flContent.updateLayoutParams {
            // For example, contentWidth 1200 px on a 1080 px screen gives 1200; contentWidth 0
            // gives 1080.
            width = max(contentWidth, screen.x)
        }

        // Runs after the next layout, once the scroll view's height is known; flContent's minimum
        // height then matches the viewport, and a height of 0 is skipped.
        doOnLayout {
            svVertical?.height?.takeIf { it > 0 }?.let { flContent.minimumHeight = it }
        }
    }

    fun findCachedViewById(id: Int): View? {
        // A miss returns null from the whole function before getOrPut stores anything, so only
        // found views are cached and a later call looks again. Hits stay cached until
        // inflateLayoutVariant replaces the layout.
        return viewCache.getOrPut(id) { findViewById(id) ?: return null }
    }
}
