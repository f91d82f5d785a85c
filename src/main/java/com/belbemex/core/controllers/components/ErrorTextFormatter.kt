/*
 * Wraps a message in a red foreground span and returns it as an immutable spanned string for use
 * as error text.
 */
package com.belbemex.core.controllers.components

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan

fun createErrorText(msg: CharSequence): SpannedString {
    val errorBuilder = SpannableStringBuilder()
    val errorSpan = ForegroundColorSpan(Color.RED)

    val start = errorBuilder.length
    errorBuilder.append(msg)
    // The builder starts empty, so the span runs from 0 to the end of the message.
    errorBuilder.setSpan(errorSpan, start, errorBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

    return SpannedString(errorBuilder)
}
