/*
 * Entry step of pairing: tapping the info area asks the pairing activity to show its info sheet,
 * and the retry button asks the view model to reset the pairing step. Views are found through an
 * id-keyed cache that onDestroyView empties.
 */
package com.belbemex.core.ui.portal.pairing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import com.belbemex.core.R

import java.util.LinkedHashMap

class PairingLaunchFragment : PairingStepFragment() {
    @JvmField
    val views: MutableMap<Int, View> = LinkedHashMap()

    override val pageIndex: Int = -2

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_pairing_launch, container, false)
    }

    fun clearViewCache() {
        views.clear()
    }

    // Looks up a view in the fragment's layout, caching hits for later calls
    fun <T : View> findCachedView(id: Int): T? {
        var cached = views[id]
        if (cached == null) {
            // A missing view returns null without caching, so a later call searches again.
            cached = view?.findViewById<View>(id) ?: return null
            views[id] = cached
        }
        @Suppress("UNCHECKED_CAST")
        return cached as T
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here keeps views of a destroyed layout out of the next one.
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The whole info layout, not a button, takes the tap.
        findCachedView<LinearLayout>(R.id.InfoPage)!!.setOnClickListener { onLaunchClick(it) }
        findCachedView<Button>(R.id.retryButton)!!.setOnClickListener { onRetryClick(it) }
    }

    private fun onLaunchClick(view: View?) {
        pairingActivity.showInfoSheet()
    }

    private fun onRetryClick(view: View?) {
        viewModel.resetPairingStep()
    }
}
