/*
 * Toggles between two mutually exclusive panels inside rootView: showCatalogueMode shows the
 * catalogue frame and removes the order-detail frame from layout, and showDetailMode does the
 * reverse. Each call looks both frames up afresh and throws if either id is absent.
 */
package com.belbemex.core.medwayordering.ui


import com.belbemex.core.R
import android.view.View
import android.widget.FrameLayout

internal class CatalogueViewSwitcher(private val rootView: View) : OrderingModeSwitch() {
    override fun showCatalogueMode() {
        rootView.findViewById<FrameLayout>(R.id.flCatalogue)!!.apply {
            visibility = View.VISIBLE
        }

        rootView.findViewById<FrameLayout>(R.id.flOrderDetail)!!.apply {
            visibility = View.GONE
        }
    }

    override fun showDetailMode() {
        rootView.findViewById<FrameLayout>(R.id.flCatalogue)!!.apply {
            visibility = View.GONE
        }

        rootView.findViewById<FrameLayout>(R.id.flOrderDetail)!!.apply {
            visibility = View.VISIBLE
        }
    }
}
