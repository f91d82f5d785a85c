/*
 * Shows a toast whose background is tinted with the given colour and whose text is set to white.
 */
package com.belbemex.core.helpers.ui

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.widget.TextView
import android.widget.Toast

fun Context.showTintedToast(msg: String, color: Int, isLong: Boolean) {
    val toast = Toast.makeText(this, msg, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)

    val view = toast.view
    // From Android Q on, the tint uses a BlendModeColorFilter, and before that a PorterDuff
    // filter. When the toast has no view, both the tint and the text colour are skipped and a
    // plain toast is shown.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        view?.background?.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
    } else view?.background?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)

    val textView = view?.findViewById(android.R.id.message) as TextView?
    textView?.setTextColor(Color.WHITE)

    toast.show()
}
