/*
 * Shows the order-items step of an accordion: it observes the view model's selected items and
 * writes their catalogue names, joined by commas, into the summary text. Expanding hides the
 * header and puts the basket into edit mode. The secondary action passes the basket's confirmed
 * selection back to the view model, while the primary action resets the step and reopens editing.
 */
package com.belbemex.core.medwayordering.ui


import com.belbemex.core.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.belbemex.corex.helpers.observe

class OrderItemAccordion : BaseAccordionFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return getThemedInflater(inflater).inflate(R.layout.fragment_order_item_accordion, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null list leaves the text null, so the summary is empty; items named A and B give "A,
        // B".
        viewModel::selectedOrderItems.observe(this) { orderItems ->
            findCachedView<TextView>(R.id.tvItems)!!.text =
                orderItems?.map { it.catalogueItemName }?.joinToString(", ")
        }
    }

    override fun onPrimaryAction() {
        viewModel.resetSelectionStep()
        basketViewModel.startEditMode()
    }

    override fun onSecondaryAction() {
        // The confirmed items are the input for the view model, so confirmation must come first.
        val orderItems = basketViewModel.confirmSelection()
        viewModel.selectOrderItems(orderItems)
    }

    override val contentView: View
        get() = findCachedView<FrameLayout>(R.id.flFragmentBase)!!

    override fun expand() {
        super.expand()
        findCachedView<LinearLayout>(R.id.llAccordionHeaderBase)!!.isGone = true
        basketViewModel.startEditMode()
    }

    override fun collapse(animate: Boolean) {
        super.collapse(animate)
        findCachedView<LinearLayout>(R.id.llAccordionHeaderBase)!!.isVisible = true
    }

    override val titleText: String = "Order Items"

    override val stepCount: Int = 0

    override val summaryView: View
        get() = findCachedView<TextView>(R.id.tvItems)!!

    /**
     * Cached view references are cleared once the view hierarchy is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
