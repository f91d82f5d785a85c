/*
 * Lists pending orders in a pull-to-refresh list whose rows expand to show order details. The view
 * model loads the order summary when the view is created, on pull-to-refresh and on retry from the
 * error dialog. Its observed row models replace the adapter contents and stop the spinner. Each
 * row's expanded flag lives on its row model, and both the row holder and the divider decoration
 * read it, so toggling a row notifies nearby rows to redraw spacing and dividers.
 */
package com.belbemex.core.medwayordering.ui


import com.belbemex.core.R
import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.belbemex.core.helpers.DateUtils
import com.belbemex.core.medwayordering.model.Order
import com.belbemex.core.medwayordering.viewmodel.PendingOrderViewModel
import com.belbemex.core.medwayordering.viewmodel.PendingOrderViewModel.OrderItemViewModel
import com.belbemex.core.views.CheckableImageButton
import com.belbemex.core.views.base.FlowLayout
import com.belbemex.corex.helpers.observe
import com.belbemex.corex.helpers.parseDate

import java.util.Date

import unnamed.BaseRecyclerAdapter
import unnamed.BaseViewHolder
import unnamed.getChildOrThrow
import unnamed.toPixelsInt

class PendingOrderFragment : MedwayOrderingBaseFragment() {
    /**
     * Yes retries the load and No only closes the dialog; context!! means this needs the fragment
     * to be attached.
     */
    private fun showErrorDialog() {
        AlertDialog.Builder(context!!)
                .setTitle("Error")
                .setMessage("Unable to load pending orders")
                .setNegativeButton(R.string.button_no, null)
                .setPositiveButton(R.string.button_yes) { _, _ -> pendingOrderViewModel.loadOrderSummary() }
                .show()
    }

    /**
     * Replaces every item and redraws the whole list rather than computing per-row changes.
     */
    private fun applyOrderItems(list: List<OrderItemViewModel>) {
        adapter.items.clear()
        adapter.items.addAll(list)
        adapter.notifyDataSetChanged()
    }


    /**
     * Created on first use and scoped to this fragment; the broker is copied from the main
     * fragment's component args at that moment.
     */
    private val pendingOrderViewModel: PendingOrderViewModel by lazy {
        ViewModelProviders.of(this).get(PendingOrderViewModel::class.java).apply {
            this.medwayCommBroker = mainFragment.componentArgs
        }
    }

    private val adapter: PendingOrderAdapter by lazy { PendingOrderAdapter() }

    /**
     * Lazy because resources are only reachable once the fragment is attached.
     */
    private val defaultColor by lazy { resources.getColor(R.color.dueDateText) }

    private val overdueColor by lazy { Color.parseColor("#CC3338") }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return getThemedInflater(inflater).inflate(R.layout.fragmentPendingOrder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Both observers stop the spinner, so a pull-to-refresh ends whether loading fails or
        // succeeds; a null error shows no dialog.
        pendingOrderViewModel::errorLoadOrderedItem.observe(this) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.pendingOrdersRefresh)!!.isRefreshing = false
            it?.let { showErrorDialog() }
        }

        pendingOrderViewModel::orderItemViewModels.observe(this) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.pendingOrdersRefresh)!!.isRefreshing = false
            applyOrderItems(it)

        }

        // Setup runs only while the list has no adapter, so the decoration and refresh listener
        // are not added twice to the same list.
        if(requireView().findViewById<RecyclerView>(R.id.pendingOrdersList)!!.adapter == null) {

            requireView().findViewById<RecyclerView>(R.id.pendingOrdersList)!!.layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.pendingOrdersList)!!.adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.pendingOrdersList)!!.addItemDecoration(OrderDividerDecoration())
            requireView().findViewById<SwipeRefreshLayout>(R.id.pendingOrdersRefresh)!!.setOnRefreshListener {
                pendingOrderViewModel.loadOrderSummary()
            }
        }

        // Runs on every view creation, not only the first.
        pendingOrderViewModel.loadOrderSummary()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private inner class OrderedItemViewHolder(itemView: View) : BaseViewHolder<OrderItemViewModel>(itemView){

        init {
            itemView.findViewById<LinearLayout>(R.id.pendingItemHeader)!!.setOnClickListener {
                // The new state is the opposite of the expand button's checked state, which bind
                // keeps equal to item.expended.
                item.expended = !itemView.findViewById<CheckableImageButton>(R.id.pendingItemExpand)!!.isChecked
                updateNeighbours()
            }
        }

        // Neighbouring rows are refreshed too, since their dividers depend on this row's expanded state
        private fun updateNeighbours() {
            // If the item is not found, index is -1 and the range is empty.
            val index = pendingOrderViewModel.orderItemViewModels.indexOf(item)
            val changeStart = maxOf(index - 1, 0)
            // The end is exclusive, so the previous row and this row are notified: for index 2,
            // start 1 and count 2 cover rows 1 and 2; for index 0, only row 0.
            val changeEnd = minOf(index + 1, pendingOrderViewModel.orderItemViewModels.size)
            adapter.notifyItemRangeChanged(changeStart, changeEnd - changeStart)
        }

        /**
         * Null gives "--", and a string DateUtils cannot parse is shown unchanged; also used for
         * the ordered date.
         */
        private fun formatDueDate(string: String?): String {
            if(string == null) {
                return "--"
            }
            val date = DateUtils.parseDate(string) ?: return string
            return DateFormats.DUE_DATE_FORMAT.format(date)
        }

        @SuppressLint("SetTextI18n")
        override fun bind() {
            // Both come from item.expended on every bind, since recycled views still carry the
            // previous row's state.
            itemView.findViewById<FlowLayout>(R.id.cPendingItemDetail)!!.visibility = if(item.expended) View.VISIBLE else View.GONE
            itemView.findViewById<CheckableImageButton>(R.id.pendingItemExpand)!!.isChecked  = item.expended

            itemView.findViewById<TextView>(R.id.pendingItemName)!!.text = item.order.orderedItem?.itemName

            itemView.findViewById<TextView>(R.id.pendingItemDueDate)!!.text = "DUE BY ${formatDueDate(item.order.dueDate)}"
            // A date that does not parse keeps the default colour; only a date before the current
            // time turns red.
            val date = item.order.dueDate.parseDate()
            if(date != null && date.before(Date())) {
                itemView.findViewById<TextView>(R.id.pendingItemDueDate)!!.setTextColor(overdueColor)
            } else {
                itemView.findViewById<TextView>(R.id.pendingItemDueDate)!!.setTextColor(defaultColor)
            }

            // Only the ordered date and the name are coloured black, each span running from its
            // recorded start to the length after its append.
            itemView.findViewById<TextView>(R.id.pendingItemOrderedBy)!!.text = SpannableStringBuilder().apply {
                append("Ordered on ")
                val orderedDateStart = length
                append(formatDueDate(item.order.orderedDate))
                setSpan(ForegroundColorSpan(Color.BLACK), orderedDateStart, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                // With the basket enabled the name stays on the same line; otherwise it moves to a
                // new line.
                append(if(mainFragment.isBasketEnabled) " by " else "\nby ")
                val hcpNameStart = length
                append(item.order.orderedByHcp?.hcpName ?: "--")
                setSpan(ForegroundColorSpan(Color.BLACK), hcpNameStart, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }.let { SpannedString(it) }

            itemView.findViewById<TextView>(R.id.pendingItemPriority)!!.text = item.order.orderPriority?.orderPriorityDesc

            itemView.findViewById<TextView>(R.id.pendingItemNotes)!!.text = item.order.notes

        }
    }

    private inner class PendingOrderAdapter : BaseRecyclerAdapter<OrderItemViewModel, OrderedItemViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderedItemViewHolder {
            return OrderedItemViewHolder(getThemedInflater(layoutInflater).inflate(R.layout.itemPendingOrder, parent, false))
        }
    }

    /**
     * Looks up expanded flags in the view model's row list by adapter position, so that list must
     * match the adapter's items.
     */
    private inner class OrderDividerDecoration : RecyclerView.ItemDecoration() {

        private val dividerDrawable by lazy { ColorDrawable(ContextCompat.getColor(context!!, R.color.orderDivider)) }
        /**
         * Lazy so that the pixel conversion and resources are read only once the list first lays
         * out.
         */
        private val lineHeight by lazy { 1.toPixelsInt() }
        private val spacing by lazy {
            resources.getDimension(R.dimen.expandedItemSpacing).toInt()
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            // Views without an adapter position, such as rows being removed, get no offset.
            if(position < 0) {
                return
            }
            val expendedA = pendingOrderViewModel.orderItemViewModels.getOrNull(position)?.expended ?: false
            val expendedB = pendingOrderViewModel.orderItemViewModels.getOrNull(position + 1)?.expended ?: false

            // A row gets spacing below when it or the next row is expanded, so an expanded row is
            // set apart on both sides. For example, with row 2 expanded, rows 1 and 2 get spacing
            // below them.
            outRect.bottom = if(expendedA || expendedB) spacing else 0
        }


        // Draws a divider above each row unless it or the row before it is expanded
        override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDrawOver(canvas, parent, state)
            for(i in 0 until parent.childCount){
                val child = parent.getChildAt(i)
                // The first visible child has no visible row above it, so no divider is drawn
                // there.
                if(i == 0) continue

                // Adapter position 0 is the top of the list and position -1 a detached view, so
                // neither gets a divider.
                if(parent.getChildAdapterPosition(child) < 1) continue


                val expendedB = (parent.getChildViewHolder(child) as OrderedItemViewHolder).item.expended
                val expendedA = (parent.getChildViewHolder(parent.getChildOrThrow(i - 1)) as OrderedItemViewHolder).item.expended

                // A null drawable makes the run block below skip drawing.
                val drawable = if(expendedA || expendedB) null else dividerDrawable
                drawable?.run {
                    val left = parent.paddingLeft
                    val right = parent.width - parent.paddingRight

                    val margins = (child.layoutParams as RecyclerView.LayoutParams).topMargin
                    // The line ends at the top edge of the child's top margin and is lineHeight
                    // pixels tall.
                    val top = child.top + margins - lineHeight
                    setBounds(left, top, right, top + lineHeight)

                    draw(canvas)
                }
            }

        }
    }
}
