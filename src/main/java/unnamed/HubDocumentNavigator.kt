/*
 * Adds previous and next document navigation to a hub detail view inside a split container, and
 * animates the switch between documents. attachNavigationViews inflates a top bar and a bottom bar
 * into the detail view's scroll content, then wires up buttons, a snapping scroll listener and an
 * overscroll gesture that advances to the next document. Navigation requests go through
 * goToNextDocument or goToPreviousDocument to scrollToDocument. That method updates the
 * controller's selection and list, waits until the chosen item is online, then asks the controller
 * to load it. The loaded controller arrives through ControllerReadyCallback, and swapControllers
 * slides it in over the old content, with ContentSwapListener finishing the swap.
 */
package unnamed


import com.belbemex.core.R
import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Build
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.Space
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.get
import androidx.core.widget.NestedScrollView
import com.belbemex.core.ResourceIds
import com.belbemex.core.configuration.CoreApplication
import com.belbemex.core.helpers.ui.ViewUtils
import com.belbemex.core.models.components.containers.BaseSplitViewModel
import com.belbemex.core.views.NextDocArrowView
import com.belbemex.core.views.containers.detailview.UIHubDetailView
import com.belbemex.core.views.containers.splitcontainer.UISplitContainer
import com.belbemex.corex.helpers.logError
import com.belbemex.corex.helpers.logMessage
import com.belbemex.corex.helpers.observeUntil
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

/**
 * The navigator holds only the split controller. Selection, adapter, layout manager, content
 * container and activity are read from it on each call.
 */
internal class HubDocumentNavigator<M : BaseSplitViewModel, V : UISplitContainer>(
    private val splitViewController: BaseSplitController<M, V>
) {

    /**
     * Moves the selection to scrollIndex and starts loading that document. The detail content
     * itself is swapped later, once the item reports being online.
     */
    private fun scrollToDocument(scrollIndex: Int) {

        val selectedIndex = splitViewController.selectedIndex

        // With no current selection there is nothing to animate from, so selection is handed to
        // the controller's selectItemAt without any range check.
        if (selectedIndex == null) {
            splitViewController.selectItemAt(scrollIndex)
            return
        }

        // A null total count is treated as 0, so then only index 0 passes this check.
        if (scrollIndex < 0 || scrollIndex > splitViewController.adapter.totalCount ?: 0) {
            splitViewController.logError("scroll to document out of range")
            return
        }

        // Selecting the index that is already selected is logged and dropped, so no reload or
        // animation runs.
        if (selectedIndex == scrollIndex) {
            splitViewController.logError("scroll to document ignored")
            return
        }

        splitViewController.selectedIndex = scrollIndex

        // Both the previously selected row and the new row are notified, so each is rebound with
        // the updated selectedIndex.
        splitViewController.adapter.notifyItemChanged(selectedIndex)
        splitViewController.adapter.notifyItemChanged(scrollIndex)
        // Offset 0 puts the new item at the top of the list.
        splitViewController.layoutManager.scrollToPositionWithOffset(scrollIndex, 0)


        val dive = splitViewController.adapter.items[scrollIndex]
        // An item that is not online triggers a request for the page holding its position, so its
        // online state can change and reach the observer below.
        if (!dive.isOnline()) {
            splitViewController.adapter.requestPage(
                splitViewController.adapter.getPageForPosition(scrollIndex),
                false
            )
        }

        // The observer is tied to the activity and receives the old index, so the slide direction
        // can be chosen once the item is online.
        dive.observeOnline().observeUntil(
            splitViewController.activity,
            ScrollToDocumentCallback(scrollIndex, selectedIndex, splitViewController, this)
        )
    }

    private fun goToNextDocument() {

        val totalCount = splitViewController.adapter.totalCount
        val selectedDocument = splitViewController.selectedIndex
        // The last valid index is totalCount - 1; without a selection or total count nothing
        // happens.
        if (totalCount != null && selectedDocument != null && selectedDocument < totalCount - 1) {
            scrollToDocument(selectedDocument + 1)
        }
    }

    private fun goToPreviousDocument() {

        val selectedDocument = splitViewController.selectedIndex
        if (selectedDocument != null && selectedDocument > 0) {
            scrollToDocument(selectedDocument - 1)
        }
    }

    /**
     * Receives the loaded detail controller and hands it to swapControllers, using the container's
     * contentBase as the host layout.
     */
    private class ControllerReadyCallback<M : BaseSplitViewModel, V : UISplitContainer>(
        private val splitController: BaseSplitController<M, V>,
        private val navigator: HubDocumentNavigator<M, V>,
        private val animate: Boolean
    ) : ((HubDetailController) -> Unit) {

        override fun invoke(newController: HubDetailController) {
            val layout = splitController.view.contentBase
            navigator.swapControllers(layout, newController, animate)
        }
    }

    /**
     * Observes the target item's online flag. While the flag is null or false it does nothing and
     * returns false. On true it loads the document and returns true, and that result goes back to
     * observeUntil.
     */
    private class ScrollToDocumentCallback<M : BaseSplitViewModel, V : UISplitContainer>(
        private val index: Int,
        private val oldIndex: Int,
        private val splitController: BaseSplitController<M, V>,
        private val navigator: HubDocumentNavigator<M, V>
    ) :
        ((Boolean?) -> Boolean) {
        override fun invoke(online: Boolean?): Boolean {

            if (online == true) {
                // Moving to a lower index, for example from 5 to 4, gives goDown true, so the new
                // content enters from above. Moving from 4 to 5 brings it in from below.
                val goDown = index < oldIndex
                splitController.loadDocumentAt(index, ControllerReadyCallback(splitController, navigator, goDown))
            }
            return online == true
        }
    }

    /**
     * Places the new controller's view one container height off screen and slides it in while the
     * old last child slides out the other way. Without an old view, the new one is shown in place
     * at once.
     */
    private fun swapControllers(layout: FrameLayout, newController: HubDetailController, goDown: Boolean) {

        // Only the last child counts as the current content; with none, there is nothing to slide
        // out.
        val oldView = if (layout.childCount != 0) layout[layout.childCount - 1] else null
        // Both views are pinned to this fixed height during the slide; MATCH_PARENT is restored
        // only after it ends.
        val height = splitViewController.view.height

        run {
            val c = newController.view
            val lyp = c.layoutParams as FrameLayout.LayoutParams
            // With goDown the new view starts one height above the container, otherwise one height
            // below: for example -800 or 800 for an 800px container.
            lyp.topMargin = if (goDown) -height else height
            lyp.height = height
            c.layoutParams = lyp
        }

        // Added after the old view, so it becomes the last child and is what a later swap treats
        // as current.
        layout.addView(newController.view)

        if (oldView != null) {
            // Animates from 0 to the full height; each frame moves both views by the same amount
            // in onSwapAnimationUpdate.
            val anim = ValueAnimator.ofFloat(0f, height.toFloat())
            anim.addUpdateListener {
                onSwapAnimationUpdate(
                    oldView,
                    newController,
                    goDown,
                    height,
                    it
                )
            }
            anim.addListener(ContentSwapListener(layout, oldView, newController, splitViewController))
            // Runs for 500 ms with deceleration, so the slide slows toward its end.
            anim.duration = 500
            anim.interpolator = DecelerateInterpolator()
            anim.start()
        } else {
            // With no animation to finish, the layout params and activity menu are reset here just
            // as ContentSwapListener does at animation end.
            newController.view.layoutParams = (newController.view.layoutParams as FrameLayout.LayoutParams).apply {
                topMargin = 0
                this.height = FrameLayout.LayoutParams.MATCH_PARENT
            }
            splitViewController.updateActivityMenu()
        }
    }

    /**
     * Finishes a swap when the slide ends. The old view is removed, the new one returns to
     * full-size in-place layout, and then the activity menu is refreshed.
     */
    private class ContentSwapListener<M : BaseSplitViewModel, V : UISplitContainer>(
        private val layout: FrameLayout,
        private val oldView: View,
        private val newController: HubDetailController,
        private val splitController: BaseSplitController<M, V>
    ) : Animator.AnimatorListener {

        override fun onAnimationEnd(animation: Animator) {
            layout.removeView(oldView)

            newController.view.layoutParams = (newController.view.layoutParams as FrameLayout.LayoutParams).apply {
                topMargin = 0
                height = FrameLayout.LayoutParams.MATCH_PARENT
            }

            splitController.updateActivityMenu()
        }

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationRepeat(animation: Animator) {}

        override fun onAnimationStart(animation: Animator) {}

    }

    companion object {
        /**
         * Places both views for the animated value v. With goDown, the old topMargin goes from 0
         * to height and the new one from -height to 0; otherwise the old goes from 0 to -height
         * and the new from height to 0. For height 800 and v 300 with goDown, the old view sits at
         * 300 and the new at -500, so the two stay edge to edge.
         */
        private fun onSwapAnimationUpdate(
            oldView: View,
            newController: HubDetailController,
            goDown: Boolean,
            height: Int,
            updateValue: ValueAnimator
        ) {
            // Rounded to whole pixels because margins are ints.
            val value = (updateValue.animatedValue as Float).roundToInt()

            val oldParams = oldView.layoutParams as FrameLayout.LayoutParams
            oldParams.topMargin = if (goDown) value else -value
            oldParams.height = height
            oldView.layoutParams = oldParams

            val newParams = newController.view.layoutParams as FrameLayout.LayoutParams
            newParams.topMargin = if (goDown) value - height else height - value
            newParams.height = height
            newController.view.layoutParams = newParams
        }

        /**
         * Touch handler for the vertical scroll. On finger lift it snaps the scroll, resets the
         * arrow progress and hides the overscroll spacer. Each event then goes to the gesture
         * detector, except on the last document, where it is reported unhandled.
         */
        private fun onOverscrollTouch(
            detailView: UIHubDetailView,
            lastDoc: Boolean,
            gestureDetector: GestureDetector,
            bottomView: View,
            v: View,
            motionEvent: MotionEvent
        ): Boolean {
            val vscroll = detailView.svVertical
            if (vscroll != null && motionEvent.action == MotionEvent.ACTION_UP) {
                // If either navigation container is missing, the event is left unhandled and
                // nothing is reset.
                val contentBottom = (detailView.flScrollNavigationTop ?: return false).bottom
                // navigationTop and navigationHeight are only written to the log.
                val navigationTop = (detailView.flScrollNavigationBottom ?: return false).top
                val navigationHeight = (detailView.flScrollNavigationBottom ?: return false).height
                val scrollY = vscroll.scrollY
                vscroll.logMessage("$scrollY $contentBottom $navigationTop $navigationHeight")
                // post runs the snap on a later pass of the UI thread's message queue, after this
                // event has been dispatched, using the scrollY captured at lift.
                vscroll.post {
                    snapScroll(scrollY, contentBottom, vscroll)
                }
                vscroll.findViewById<NextDocArrowView>(
                    R.id.nextDocArrowView
                )!!.progress = 0f
                bottomView.findViewById<Space>(R.id.spaceOverScroll)!!.visibility = View.GONE
            }
            // A false result lets the scroll view's own touch handling run as usual.
            return if (!lastDoc) {
                gestureDetector.onTouchEvent(motionEvent)
            } else false
        }

        // Snaps the scroll position so the top navigation ends up either fully shown or fully hidden
        private fun snapScroll(
            scrollY: Int, contentBottom: Int, scrollView: NestedScrollView
        ) {
            // For contentBottom 200: scrollY 80 snaps to 0, scrollY 150 snaps to 200, and 200 or
            // more is left as is.
            if (scrollY < contentBottom / 2) {
                scrollView.smoothScrollTo(0, 0)
            } else if (scrollY < contentBottom) {
                scrollView.smoothScrollTo(0, contentBottom)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun attachNavigationViews(hubDetailViewCtrl: HubDetailController) {
        // Navigation is added only when the model enables scrollToNext and the tablet layout is in
        // use; otherwise the view is left untouched.
        if (!splitViewController.model.scrollToNext || !CoreApplication.getInstance().isTabletLayout())
            return

        val hubCtrlView = hubDetailViewCtrl.view
        hubCtrlView.setSwipeRefreshEnable(false)
        // firstDoc is false when nothing is selected.
        val firstDoc = splitViewController.selectedIndex == 0
        // lastDoc is false when nothing is selected or the total count is null, since the
        // comparison is then against null.
        val lastDoc = splitViewController.selectedIndex?.let {
            it == splitViewController.adapter.totalCount?.minus(1)
        } ?: false

        val ctx = hubCtrlView.context
        val inflater = LayoutInflater.from(ctx)

        val topNavigation = inflater.inflate(
            R.layout.scrollNavigationTop,
            hubCtrlView.flScrollNavigationTop,
            false
        )
        // On the first document the previous button is hidden and gets no listener.
        if (firstDoc) {
            val prevButton: TextView = topNavigation.findViewById(R.id.tvPreviousDoc)!!
            prevButton.visibility = View.GONE
        } else {
            val prevButton: TextView = topNavigation.findViewById(R.id.tvPreviousDoc)!!
            prevButton.setOnClickListener { onPreviousClick(this) }
        }

        // This button refreshes the current document from the server and then rebuilds these
        // navigation views through onNextClick.
        val nextButton: TextView = topNavigation.findViewById(R.id.tvRefresh)!!
        nextButton.setOnClickListener { onNextClick(hubDetailViewCtrl, this) }

        val bottomView = inflater.inflate(
            R.layout.scrollNavigationBottom,
            hubCtrlView.flScrollNavigationBottom,
            false
        )
        // On the last document the bottom bar only shows the lastDocument text. The arrow is
        // hidden, no click listener is set, and the touch handler skips the overscroll gesture.
        if (lastDoc) {
            (bottomView.findViewById<TextView>(R.id.tvNextDoc)!!).text =
                splitViewController.activity.getText(ResourceIds.lastDocument)
            (bottomView.findViewById<NextDocArrowView>(R.id.nextDocArrowView)!!).visibility = View.GONE

        } else {
            (bottomView.findViewById<TextView>(R.id.tvNextDoc)!!).text =
                splitViewController.activity.getText(ResourceIds.nextDocument)

            bottomView.findViewById<NextDocArrowView>(R.id.nextDocArrowView)!!.visibility =
                View.VISIBLE
            // View.setForeground exists only from API 23, so older devices get no selectable
            // foreground.
            if (Build.VERSION.SDK_INT >= 23) {
                bottomView.foreground = ViewUtils.getSelectableBackground(bottomView.context)
            }
            bottomView.setOnClickListener { onBottomNextClick(this) }
        }


        val flScrollNavigationTop = hubCtrlView.flScrollNavigationTop
        if (flScrollNavigationTop != null) {
            // Existing children are cleared first, so repeated calls, such as after a refresh,
            // replace the bars instead of stacking them.
            flScrollNavigationTop.removeAllViews()
            flScrollNavigationTop
                .addView(
                    topNavigation, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                )
        } else {
            hubCtrlView.logError("unable to find flScrollNavigationTop")
        }

        val flScrollNavigationBottom = hubCtrlView.flScrollNavigationBottom
        if (flScrollNavigationBottom != null) {
            flScrollNavigationBottom.removeAllViews()
            flScrollNavigationBottom
                .addView(
                    bottomView, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                )
        } else {
            hubCtrlView.logError("unable to find flScrollNavigationBottom")
        }


        // If layout is complete, content width is updated now and the view scrolls to the top
        // bar's bottom edge, hiding the bar. If updateContentWidth queued a new layout, the scroll
        // waits for it. Otherwise LayoutReadyListener does both after the next layout.
        if (ViewCompat.isLaidOut(hubCtrlView) && !hubCtrlView.isLayoutRequested) {
            hubCtrlView.updateContentWidth()
            if (ViewCompat.isLaidOut(hubCtrlView) && !hubCtrlView.isLayoutRequested) {
                hubCtrlView.svVertical?.scrollTo(0, hubCtrlView.flScrollNavigationTop?.bottom ?: 0)
            } else {
                hubCtrlView.addOnLayoutChangeListener(ScrollOnLayoutListener(hubCtrlView))
            }
        } else {
            hubCtrlView.addOnLayoutChangeListener(LayoutReadyListener(hubCtrlView))
        }

        // A new detector and gesture listener are made per call, so the overscroll trigger flag
        // starts fresh for each attachment.
        val overscrollDetector = GestureDetector(
            hubCtrlView.context,
            OverscrollGestureListener(hubCtrlView, bottomView, this)
        )
        // Mutable boxes captured by the scroll listener lambda. They persist across scroll events
        // and suppress snapping while a snap's own smooth scroll is running.
        val ignoreUntilTop = Ref.BooleanRef()
        val ignoreUntilTopViewBottom = Ref.BooleanRef()
        val vscroll = hubCtrlView.svVertical
        vscroll?.setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { scrollView, scrollX, scrollY, oldScrollX, oldScrollY ->
                onScrollChanged(
                    hubCtrlView, ignoreUntilTop, ignoreUntilTopViewBottom,
                    scrollView, scrollX, scrollY, oldScrollX, oldScrollY
                )
            })
        vscroll?.setOnTouchListener { v: View, motionEvent: MotionEvent ->
            onOverscrollTouch(hubCtrlView, lastDoc, overscrollDetector, bottomView, v, motionEvent)
        }
    }

    private fun onBottomNextClick(navigator: HubDocumentNavigator<*, *>) {
        navigator.goToNextDocument()
    }

    /**
     * Refreshes from the server and reattaches navigation in the first callback given to
     * refreshFromServer.
     */
    private fun onNextClick(
        hubDetailViewCtrl: HubDetailController,
        navigator: HubDocumentNavigator<*, *>
    ) {
        hubDetailViewCtrl.refreshFromServer({
            navigator.attachNavigationViews(
                hubDetailViewCtrl
            )
        }, null)
    }

    private fun onPreviousClick(navigator: HubDocumentNavigator<*, *>) {
        navigator.goToPreviousDocument()
    }

    /**
     * One-shot listener: on the first layout it removes itself, updates content width, then
     * scrolls the top bar out of view. If another layout is pending, the scroll is deferred again
     * to ScrollOnLayoutListener.
     */
    private class LayoutReadyListener(private val detailView: UIHubDetailView) : View.OnLayoutChangeListener {

        override fun onLayoutChange(
            view: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            view.removeOnLayoutChangeListener(this)
            detailView.updateContentWidth()
            if (ViewCompat.isLaidOut(detailView) && !detailView.isLayoutRequested) {
                detailView.svVertical?.scrollTo(0, detailView.flScrollNavigationTop?.bottom ?: 0)
            } else {
                detailView.addOnLayoutChangeListener(ScrollOnLayoutListener(detailView))
            }
        }
    }

    /**
     * One-shot listener that, on the next layout, scrolls to the top bar's bottom, or to 0 if the
     * bar is missing.
     */
    private class ScrollOnLayoutListener(private val detailView: UIHubDetailView) : View.OnLayoutChangeListener {

        override fun onLayoutChange(
            view: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            view.removeOnLayoutChangeListener(this)
            detailView.svVertical?.scrollTo(0, detailView.flScrollNavigationTop?.bottom ?: 0)
        }
    }

    private class OverscrollGestureListener(
        private val view: UIHubDetailView,
        private val bottomView: View,
        private val navigator: HubDocumentNavigator<*, *>
    ) : GestureDetector.SimpleOnGestureListener() {

        /**
         * Progress is divided by at least this value, so a small spacer does not make the arrow
         * fill faster than this threshold allows.
         */
        private val overscrollThreshold = 100.toPixelsInt()
        /**
         * Set once the next document is requested and never cleared in this listener, so later
         * scrolls only reset the arrow.
         */
        private var scrollTriggered = false

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            val vscroll = view.svVertical
            if (vscroll != null) {
                // The bottom of the scroll view's first child gives the full content height.
                val contentHeight = vscroll.getChildAt(0).bottom
                val spaceOverScroll = (bottomView.findViewById<Space>(R.id.spaceOverScroll)!!)
                // Bottom test: content height minus the spacer's height, when the spacer is
                // visible, must fit within scrollY plus the viewport height. For content 2000, a
                // visible spacer of 150 and a viewport of 1200, drags count from scrollY 650 on.
                if (!scrollTriggered &&
                    contentHeight - (if (spaceOverScroll.visibility == View.VISIBLE) spaceOverScroll.height else 0) <= vscroll.scrollY + vscroll.height
                ) {
                    spaceOverScroll.visibility = View.VISIBLE
                    // distanceY is the drag since the previous onScroll. With a threshold of 300
                    // and a spacer of 200, a 60px drag adds 0.2, and reaching 1 requests the next
                    // document.
                    val progressDelta = distanceY / maxOf(
                        overscrollThreshold, bottomView.findViewById<Space>(R.id.spaceOverScroll)!!.height
                    )
                    view.findViewById<NextDocArrowView>(R.id.nextDocArrowView)!!.progress += progressDelta
                    if (view.findViewById<NextDocArrowView>(R.id.nextDocArrowView)!!.progress >= 1f) {
                        scrollTriggered = true
                        navigator.goToNextDocument()
                        return true
                    }
                } else {
                    // Away from the bottom, or after triggering, the arrow progress drops back to
                    // 0.
                    view.findViewById<NextDocArrowView>(R.id.nextDocArrowView)!!.progress = 0f
                }
            }
            // false makes the touch handler report the event unhandled, so the scroll view still
            // scrolls; only the triggering event is consumed.
            return false
        }
    }

    /**
     * Snaps a partly revealed top bar. A decreasing scrollY below contentBottom minus magicVal
     * scrolls to 0. An increasing scrollY between magicVal and contentBottom scrolls to
     * contentBottom.
     */
    private fun onScrollChanged(
        view: UIHubDetailView,
        ignoreUntilTop: Ref.BooleanRef,
        ignoreUntilTopViewBottom: Ref.BooleanRef,
        scrollView: NestedScrollView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        view.logMessage("$scrollY:$oldScrollY")
        val contentBottom = (view.flScrollNavigationTop ?: return).bottom
        val navigationTop = (view.flScrollNavigationBottom ?: return).top
        val navigationHeight = (view.flScrollNavigationBottom ?: return).height
        // While a snap to 0 runs, its own scroll events are ignored until scrollY reaches 0.
        if (ignoreUntilTop.element) {
            if (scrollY == 0) {
                ignoreUntilTop.element = false
            }
            return
        }
        // Likewise, during a snap to contentBottom, events are ignored until scrollY reaches or
        // passes it.
        if (ignoreUntilTopViewBottom.element) {
            if (scrollY >= contentBottom) {
                ignoreUntilTopViewBottom.element = false
            }
            return
        }
        // goDown is true when scrollY decreased since the last event.
        val goDown = scrollY - oldScrollY < 0
        val magicVal = 24.toPixelsInt()
        val vscroll = view.svVertical ?: return
        vscroll.logMessage("$scrollY $contentBottom $navigationTop $navigationHeight")
        // Say contentBottom is 300 and magicVal is 72. A decrease to 200, below 228, snaps to 0.
        // An increase to 100, between 72 and 300, snaps to 300. Positions at or past 300 never
        // snap.
        if (goDown && scrollY < contentBottom - magicVal) {
            ignoreUntilTop.element = true
            vscroll.smoothScrollTo(0, 0)
        } else if (!goDown && magicVal < scrollY &&
            scrollY < contentBottom
        ) {
            ignoreUntilTopViewBottom.element = true
            vscroll.smoothScrollTo(0, contentBottom)
        }
    }
}
