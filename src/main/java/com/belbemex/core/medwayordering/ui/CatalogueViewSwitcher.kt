package com.belbemex.core.medwayordering.ui

import android.view.View
import android.widget.FrameLayout
import com.belbemex.core.ViewIds

internal class CatalogueViewSwitcher(private val rootView: View) : OrderingModeSwitch() {
    /**
     * Each mode makes exactly one of the two frames visible. GONE rather than INVISIBLE, so the
     * hidden frame takes no layout space.
     */
    override fun showCatalogueMode() {
        rootView.findViewById<FrameLayout>(ViewIds.flCatalogue).apply {
            visibility = View.VISIBLE
        }

        rootView.findViewById<FrameLayout>(ViewIds.flOrderDetail).apply {
            visibility = View.GONE
        }
    }

    override fun showDetailMode() {
        rootView.findViewById<FrameLayout>(ViewIds.flCatalogue).apply {
            visibility = View.GONE
        }

        rootView.findViewById<FrameLayout>(ViewIds.flOrderDetail).apply {
            visibility = View.VISIBLE
        }
    }
}
