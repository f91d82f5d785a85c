/*
 * Collects a date of birth and a pairing code, checks the date, and hands both to the view model's
 * startPairing, then mirrors the view model's pairingResult in a status text and, for one error, a
 * dialog. onViewCreated wires the input filter, the date limit, the submit button and the
 * observer, so a state change can only be shown once the view exists. Both the submit button and
 * the dialog's Retry button go through submitPairingClaims. Views are found through an id-keyed
 * cache that onDestroyView empties.
 */
package com.belbemex.core.ui.portal.pairing

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.belbemex.core.R
import com.belbemex.core.communication.api.portal.PairingClaims
import com.belbemex.core.views.text.DateEditText

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.LinkedHashMap

import unnamed.PairingState

class PairingDetailFragment : PairingStepFragment() {
    /**
     * Cache of views from the current layout, keyed by view id; it must not outlive the layout it
     * was filled from.
     */
    @JvmField
    val views: MutableMap<Int, View> = LinkedHashMap()

    override val pageIndex: Int = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_pairing_detail, container, false)
    }

    fun clearViewCache() {
        views.clear()
    }

    // Looks up a view in the fragment's layout, caching hits for later calls
    fun <T : View> findCachedView(id: Int): T? {
        var cached = views[id]
        if (cached == null) {
            // A missing view or id returns null and caches nothing, so a later call looks it up
            // again.
            cached = view?.findViewById<View>(id) ?: return null
            views[id] = cached
        }
        // The cast is unchecked, so asking for the wrong type fails with a ClassCastException
        // where the caller uses the result, not here.
        @Suppress("UNCHECKED_CAST")
        return cached as T
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache stops a recreated layout from getting views of the destroyed one.
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Typed pairing data is upper-cased, so the string sent at submit is upper case.
        findCachedView<EditText>(R.id.pairing_data)!!.filters = arrayOf(InputFilter.AllCaps())
        findCachedView<DateEditText>(R.id.dob)!!.maxDate = Date()
        findCachedView<Button>(R.id.submit)!!.setOnClickListener { onSubmitClick(it) }
        // Every pairingResult change goes through onPairingStateChanged.
        viewModel.pairingResult.observe(this) { onPairingStateChanged(it) }
    }

    private fun onPairingStateChanged(pairingState: PairingState?) {
        // Pairing shows the processing text, UNABLE_TO_IDENTIFY opens the dialog and keeps the old
        // text, and null clears it; any other state keeps the text as it was.
        if (pairingState is PairingState.Pairing) {
            findCachedView<TextView>(R.id.tvDetailError)!!.text = resources.getString(R.string.pairing_state_processing)
        } else if (pairingState == PairingState.Error.UNABLE_TO_IDENTIFY) {
            showIdentityError()
        } else if (pairingState == null) {
            findCachedView<TextView>(R.id.tvDetailError)!!.text = null
        }

        // Visibility depends only on nullness, so the text stays visible while the error dialog is
        // shown and is hidden only for null.
        findCachedView<TextView>(R.id.tvDetailError)!!.visibility = when(pairingState != null) {
            true -> View.VISIBLE
            else -> View.GONE
        }
    }

    private fun showIdentityError() {
        // One listener serves all three buttons; onErrorDialogClick tells them apart by the button
        // constant.
        val listener = DialogInterface.OnClickListener { di, which -> onErrorDialogClick(di, which) }

        AlertDialog.Builder(this.context)
            .setTitle(R.string.titleActivationError)
            .setMessage("Unable to identify the patient from server. Please retry or login again later")
            .setPositiveButton("Retry", listener)
            .setNeutralButton("Logout", listener)
            .setNegativeButton("Cancel", listener)
            .show()
    }

    private fun onErrorDialogClick(di: DialogInterface, which: Int) {
        when(which) {
            // Retry resubmits whatever the fields hold now; Cancel has no branch, so it only
            // dismisses.
            DialogInterface.BUTTON_POSITIVE -> submitPairingClaims()
            DialogInterface.BUTTON_NEUTRAL -> viewModel.resetPairingStep()
        }
    }

    private fun onSubmitClick(view: View?) {
        submitPairingClaims()
    }

    private fun submitPairingClaims() {
        pairingActivity.hideKeyboard()
        // If validation fails, nothing is sent.
        if (!findCachedView<DateEditText>(R.id.dob)!!.validate()) {
            return
        }
        // A null date also ends the submit without sending anything.
        val pickedDate = findCachedView<DateEditText>(R.id.dob)!!.getDate() ?: return

        // Get the Date values
        val cal = GregorianCalendar()
        cal.time = pickedDate
        // Calendar.MONTH starts at zero, so 5 March 1990 gives (5, 3, 1990); the fields are read
        // in the device's default time zone.
        val dateOfBirth = PairingClaims.DateOfBirth(
            cal[Calendar.DAY_OF_MONTH],
            cal[Calendar.MONTH] + 1,
            cal[Calendar.YEAR],
            "dd / MM / yyyy")

        // Data values
        val pairingData = findCachedView<EditText>(R.id.pairing_data)!!.text.toString()

        viewModel.startPairing(dateOfBirth, pairingData)
    }
}
