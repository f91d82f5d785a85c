/*
 * Makes a whole string one tappable link, on a plain TextView or a UIBaseTextBox, through one
 * shared span builder, and shows a confirmation dialog for dialing a number. The dialog's call
 * button opens the dialer through the activity's callback-based start, and when that returns, the
 * number is logged as a warning.
 */
@file:JvmName("TextLinksKt")

package com.belbemex.core.helpers

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.belbemex.core.R
import com.belbemex.core.ui.CoreBaseActivity
import com.belbemex.core.views.text.UIBaseTextBox

internal fun TextView.setLinkText(value: String, color: Int?, onClick: () -> Unit) {
    val clickablePart = createClickableSpan(value, color, onClick)

    this.text = clickablePart
    // Without this movement method the span's onClick never receives taps.
    this.movementMethod = LinkMovementMethod.getInstance()
}

internal fun UIBaseTextBox.setLinkTextBox(value: String, color: Int?, onClick: () -> Unit) {
    val clickablePart = createClickableSpan(value, color, onClick)

    this.setTextValue(clickablePart)
    this.setMovementMethod(LinkMovementMethod.getInstance())
}

private fun createClickableSpan(value: String, color: Int?, onClick: () -> Unit): SpannableString {
    val clickablePart = SpannableString(value)

    // The span covers the whole string; INCLUSIVE_EXCLUSIVE extends it over text inserted at the
    // start but not at the end.
    clickablePart.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
            onClick()
        }

        override fun updateDrawState(ds: TextPaint) {
            // The base call applies the link color and underline; a non-null color then replaces
            // only the color, so the underline stays.
            super.updateDrawState(ds)

            if (color != null) {
                ds.color = color
            }
        }
    }, 0, value.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

    return clickablePart
}

internal fun CoreBaseActivity.showCallDialog(number: String) {
    AlertDialog.Builder(this)
        .setMessage(number)
        .setPositiveButton(R.string.dial_call) { _, _ ->
            startDialIntent(number, this)
        }
        .setNegativeButton(R.string.dialog_cancel, null)
        .show()
}

private fun startDialIntent(number: String, activity: CoreBaseActivity) {
    // ACTION_DIAL with a tel: URI only fills in the number in the dialer; the user still has to
    // place the call.
    activity.startActivityWithCallback(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))) { _, intent ->
        onDialResult(activity, number, intent)
    }
}

private fun onDialResult(activity: CoreBaseActivity, number: String, intent: Intent?) {
    LogUtil.warn(activity, number)
}
