/*
 * Switches between catalogue and order-detail layouts by showing one container in the given view
 * and hiding the other. The catalogue container may be absent and is skipped, while the detail
 * frame must exist.
 */
package com.belbemex.core.medwayordering.ui


import com.belbemex.core.R
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

class CompactOrderingModeSwitch(private val view: View) : OrderingModeSwitch() {

    override fun showCatalogueMode() {
        view.findViewById<LinearLayout>(R.id.llCatalogueContainer)?.visibility = View.VISIBLE
        view.findViewById<FrameLayout>(R.id.flOrderDetail)!!.visibility = View.GONE
    }

    override fun showDetailMode() {
        view.findViewById<LinearLayout>(R.id.llCatalogueContainer)?.visibility = View.GONE
        view.findViewById<FrameLayout>(R.id.flOrderDetail)!!.visibility = View.VISIBLE
    }
}
