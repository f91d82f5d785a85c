/*
 * Shows a text field with a popup list of search results that opens below it, or above it when
 * there is too little room. Callers push results in through searchResults and status text through
 * searchError, and get picks back through onItemSelected. setResultVisible tears down any popup
 * and optionally builds a new one, then positions it after a delay via positionPopup. setupView
 * measures the field to set overflowing, which picks the status view and the padding of the clear
 * button and rows. Rows read overflowing when they are created, so setupView should settle it
 * before results arrive.
 */
package com.belbemex.core.views.components


import com.belbemex.core.R
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.Space
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belbemex.core.communication.api.powerbi.SearchResults
import com.belbemex.core.helpers.ui.PopupHelper
import com.belbemex.core.helpers.ui.ViewUtils
import com.belbemex.core.ui.CoreBaseActivity

import java.util.Locale

import kotlin.properties.Delegates

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.BaseRecyclerAdapter
import unnamed.BaseViewHolder
import unnamed.toPixelsFloat
import unnamed.toPixelsInt

@SuppressLint("ViewConstructor")
class UISearchablePicklist(
    val activity: Activity): UISingleLineTextBox(activity) {

    /**
     * Each assignment replaces the adapter contents as a whole, and null counts as empty. The
     * status view shows only when there are no results, so an empty list leaves the error or empty
     * text visible while a non-empty one hides it.
     */
    var searchResults: List<SearchResults.Result>? by Delegates.observable(null) { _,_,n ->
        resultAdapter.items.clear()
        if (n != null) {
            resultAdapter.items.addAll(n)
        }
        resultAdapter.notifyDataSetChanged()
        statusView.visibility = if (n?.isNotEmpty() == true) View.GONE else View.VISIBLE
    }

    /**
     * Read only inside bind, so a change shows in rows only after the adapter rebinds, for example
     * on the next searchResults assignment.
     */
    var searchHighlight: String? = null

    /**
     * Writes to whichever status view matches overflowing at the moment of assignment.
     */
    var searchError: CharSequence? by Delegates.observable(null) { _,_,n ->
        statusView.text = n
    }

    /**
     * Called from a row click; the picklist does not close its popup on its own.
     */
    var onItemSelected: ((SearchResults.Result)->Unit)? = null

    /**
     * True when the text view is narrower than twice clearBtnPadding, which switches the popup to
     * its compact layout.
     */
    private var overflowing = false

    /**
     * Recreated by each visible call to setResultVisible, while popupView is reused across every
     * instance.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * The pending delayed job that shows and positions the popup; it is cancelled whenever the
     * popup is rebuilt or the view detaches.
     */
    private var searchJob: Job? = null

    private val clearBtnPadding by lazy { 100.toPixelsInt() }
    private val clearBtnHeight by lazy { 52.toPixelsInt() }
    private val contentPadding = 4.toPixelsInt()

    private val resultAdapter by lazy { ResultAdapter() }
    private val onLayoutChangeListener by lazy { View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
    } }
    /**
     * Inflated once with no parent; its contents are wired in init and it survives popup
     * recreation.
     */
    private val popupView by lazy { LayoutInflater.from(context).inflate(R.layout.searchable_picklist_popup, null) }
    private val statusView: TextView
        get() {
            if (overflowing) {
                return popupView.findViewById(R.id.tvOverflowStatus)
            } else {
                return popupView.findViewById(R.id.tvStatus)
            }
        }
    /**
     * The popup is not focusable, so typing stays in the edit field while the list is open. Its
     * width comes from the first positive value in the chain: an edit text still at 0 before
     * layout with a text view at 320 gives 320. If every value is 0, the width set by PopupHelper
     * is kept.
     */
    private fun createPopupWindow(): PopupWindow {
        val popup = PopupHelper.createPopup(popupView);

        if (Build.VERSION.SDK_INT >= 21) {
            popup.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            popup.elevation = 6.toPixelsFloat()
        }
        popup.isOutsideTouchable = false
        popup.isFocusable = false
        popup.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED

        val popupWidth = observer?.editText?.width?.takeIf { it > 0 }
            ?: textView?.width?.takeIf { it > 0 }
            ?: layoutParams.width.takeIf { it > 0 }
            ?: width.takeIf { it > 0 } ?: 0
        if (popupWidth > 0) {
            popup.setWidth(popupWidth)
        }
        // Dismissal turns the arrow back down, undoing the up arrow set in setResultVisible.
        popup.setOnDismissListener {
            onPopupDismissed()
        }
        return popup
    }
    private fun onPopupDismissed() {
        setCompoundDrawableIds(0, 0, R.drawable.arrow_down, 0)
    }
    private fun onClearClicked(view: View) {
        val view: TextView? = observer?.editText ?: textView
        view?.text = null
    }

    private fun onLayoutChanged(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Skips layout passes that keep both the bottom edge and the width, such as a pure
        // horizontal shift. Otherwise the popup is rebuilt so it moves with the field, staying
        // open if it was showing or still pending.
        if (bottom == oldBottom && right - left == oldRight - oldLeft) {
            return
        }
        val popup = this.popupWindow ?: return
        val visible = popup.isShowing || searchJob?.isActive == true
        setResultVisible(visible)
    }

    fun positionPopup() {
        val view: TextView = observer?.editText ?: textView ?: return
        val popup = this.popupWindow ?: return

        val visibleSize = ViewUtils.getVisibleSize(activity, true)
        val location = IntArray(2);
        view.getLocationOnScreen(location);
        // Holds the field's top edge on screen, which is where a popup placed above must end.
        val popupBottomEdge = location[1];
        val viewBottomEdge = popupBottomEdge + view.height;
        // Space left under the field. For example, a visible height of 2000 with the field at 1700
        // and 100 tall leaves 200.
        val bottomBarHeight = visibleSize.y - viewBottomEdge;
        val availableTopHeight = popupBottomEdge - 40.toPixelsInt()
        // Too little room below the field: show the popup above it instead.
        if ((bottomBarHeight <= 200.toPixelsInt()) && (bottomBarHeight <= availableTopHeight)) {
            // The height is capped at half the visible height: with 1600 free above and a visible
            // height of 2000, it becomes 1000.
            val height = if (availableTopHeight > (visibleSize.y/2)) (visibleSize.y/2) else availableTopHeight;
            popup.height = height;
            val content = popup.contentView
            val params = content.layoutParams
            // The content view gets the same height so its layout fills the shortened popup.
            params.height = height;
            content.layoutParams = params;
            // The offset moves the popup from under the anchor to directly above it.
            popup.showAsDropDown(view, 0, -view.height - height)
        } else {
            popup.showAsDropDown(view)
        }
    }

    /**
     * Width can only be measured after layout, so an unlaid field defers the same setup to a
     * listener that removes itself after the first layout. In compact mode the spacer is hidden,
     * the list is pushed down by clearBtnHeight so rows start below the clear button, and the
     * button loses its minimum size.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setupView() {
        val textView = this.textView
        if (!ViewCompat.isLaidOut(textView) || textView.isLayoutRequested) {
            textView.addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    p1: Int,
                    p2: Int,
                    p3: Int,
                    p4: Int,
                    p5: Int,
                    p6: Int,
                    p7: Int,
                    p8: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    overflowing = textView.width < clearBtnPadding*2
                    popupView.run {
                        findViewById<TextView>(R.id.tvStatus).visibility =
                            if (!overflowing) View.VISIBLE else View.GONE
                        findViewById<TextView>(R.id.tvOverflowStatus).visibility =
                            if (overflowing) View.VISIBLE else View.GONE
                        if (overflowing) {
                            findViewById<Space>(R.id.spaceClear).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.rvResults).run {
                                setPadding(paddingLeft, clearBtnHeight, paddingRight, paddingBottom)
                            }
                            findViewById<Button>(R.id.btnClear).run {
                                minimumWidth = 0
                                minWidth = 0
                                setPadding(contentPadding, contentPadding, contentPadding, contentPadding)
                            }
                        }
                    }
                }
            })
        } else {
            overflowing = textView.width < clearBtnPadding*2
            popupView.run {
                findViewById<TextView>(R.id.tvStatus).visibility =
                    if (!overflowing) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.tvOverflowStatus).visibility =
                    if (overflowing) View.VISIBLE else View.GONE
                if (overflowing) {
                    findViewById<Space>(R.id.spaceClear).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rvResults).run {
                        setPadding(paddingLeft, clearBtnHeight, paddingRight, paddingBottom)
                    }
                    findViewById<Button>(R.id.btnClear).run {
                        minimumWidth = 0
                        minWidth = 0
                        setPadding(contentPadding, contentPadding, contentPadding, contentPadding)
                    }
                }
            }
        }
    }

    /**
     * Attaches the adapter and clear handler once; popup instances created later reuse these
     * views.
     */
    init {
        label = "Searchable Picklist"
        popupView.run {
            findViewById<RecyclerView>(R.id.rvResults).run {
                adapter = resultAdapter
                layoutManager  = LinearLayoutManager(context)
            }
            findViewById<Button>(R.id.btnClear).setOnClickListener { onClearClicked(it) }
        }
    }

    /**
     * Stops a pending show and drops the popup so nothing appears after the view leaves the
     * window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        searchJob?.cancel()
        popupWindow?.dismiss()
        popupWindow = null
    }

    fun setLoading(loading: Boolean) {
        popupView.findViewById<ImageView>(R.id.ivLoading).visibility = if (loading) View.VISIBLE else View.GONE
    }

    /**
     * Always closes the current popup and job first, so false simply hides the popup. On true,
     * popupView is first detached from the old popup's hierarchy because a view can have only one
     * parent.
     */
    fun setResultVisible(visible: Boolean) {
        searchJob?.cancel()
        popupWindow?.dismiss()
        popupWindow = null
        if (visible) {
            (popupView.parent as? ViewGroup)?.run {
                removeView(popupView)
            }
            popupWindow = createPopupWindow()
            // Waits 350 ms, then on non-tablets shows the keyboard and waits another 350 ms so the
            // visible size already reflects the keyboard before positionPopup measures it.
            searchJob = GlobalScope.launch(context = Dispatchers.Main) {
                withContext(Dispatchers.IO) { delay(350) }
                if ((activity as? CoreBaseActivity)?.isTablet != true) {
                    (activity as? CoreBaseActivity)?.showKeyboard(observer?.editText ?: textView)
                    withContext(Dispatchers.IO) { delay(350) }

                }
                positionPopup()
            }
            setCompoundDrawableIds(0, 0, R.drawable.arrow_up, 0)
            // Removed before adding because the lazy listener is one instance, which keeps
            // repeated calls from registering it twice.
            observer?.editText?.removeOnLayoutChangeListener(onLayoutChangeListener)
            observer?.editText?.addOnLayoutChangeListener(onLayoutChangeListener)
        }
    }



    /**
     * Padding is fixed when the holder is created: compact mode uses small even padding, while
     * normal mode reserves clearBtnPadding on the right next to the clear button.
     */
    inner class ResultViewHolder(
        view: View
    ): BaseViewHolder<SearchResults.Result>(view) {
        init {
            if (overflowing) {
                itemView.findViewById<TextView>(R.id.tvTitle).setPadding(
                    contentPadding, contentPadding, contentPadding, contentPadding)
            } else {
                itemView.findViewById<TextView>(R.id.tvTitle).run {
                    setPadding(paddingLeft, paddingTop, clearBtnPadding, paddingBottom)
                }
            }
            itemView.setOnClickListener { onItemClicked(it) }
        }

        private fun onItemClicked(view: View) {
            onItemSelected?.invoke(item)
        }

        /**
         * The shown text is lowercased and only the first match turns bold. For example, value
         * "New York" with highlight "YO" shows "new york" with indices 4 to 6 bold.
         */
        override fun bind()
        {
            val text = item.value.lowercase(Locale.getDefault())
            val search = searchHighlight?.lowercase(Locale.getDefault()) ?: ""
            val string = SpannableString(text)
            val highlightStyle = StyleSpan(Typeface.BOLD)
            if (search.isNotEmpty() && text.contains(search)) {
                val startIdx = text.indexOf(search)
                val endIdx = startIdx + search.length
                string.setSpan(highlightStyle, startIdx, endIdx, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            itemView.findViewById<TextView>(R.id.tvTitle).text = string
        }
    }

    /**
     * Only creates rows; the items list is filled by the searchResults setter.
     */
    inner class ResultAdapter: BaseRecyclerAdapter<SearchResults.Result, ResultViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.result_list_item, parent, false)
            return ResultViewHolder(view)
        }
    }
}
