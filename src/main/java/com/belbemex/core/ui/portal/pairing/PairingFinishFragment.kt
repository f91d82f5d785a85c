/*
 * Last pairing step: it greets the current patient by forename and, when the submit button is
 * tapped, closes the whole pairing activity. Views are found through the same id-keyed cache as
 * the other steps, emptied in onDestroyView.
 */
package com.belbemex.core.ui.portal.pairing

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.belbemex.core.R

import java.util.LinkedHashMap

import unnamed.ServiceLocator

class PairingFinishFragment : PairingStepFragment() {
    @JvmField
    val views: MutableMap<Int, View> = LinkedHashMap()

    override val pageIndex: Int = 2

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_pairing_finish, container, false)
    }

    fun clearViewCache() {
        views.clear()
    }

    // Looks up a view in the fragment's layout, caching hits for later calls
    fun <T : View> findCachedView(id: Int): T? {
        var cached = views[id]
        if (cached == null) {
            // Before the view exists or after it is destroyed, this returns null and caches
            // nothing.
            cached = view?.findViewById<View>(id) ?: return null
            views[id] = cached
        }
        @Suppress("UNCHECKED_CAST")
        return cached as T
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, a recreated layout would be served views of the old one.
        clearViewCache()
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The patient is read once, when the view is created; if the service locator holds no
        // current patient, the !! throws. The text is the success string, a space and the
        // forename.
        findCachedView<TextView>(R.id.success_text)!!.text = resources.getString(R.string.onboarding_end_success) + " ${ServiceLocator.getInstance().currentPatient!!.forename}"
        findCachedView<Button>(R.id.submit)!!.setOnClickListener { onFinishClick(it) }
    }

    private fun onFinishClick(view: View?) {
        // This ends the activity itself, not just this step.
        pairingActivity.finish()
    }
}
