/*
 * A span that sets one fixed typeface on the paint for both drawing and measuring, so text is laid
 * out with the same glyph widths it is drawn with.
 */
package com.belbemex.core.helpers

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

internal class TypefaceMetricSpan(private val typeface: Typeface) :
        MetricAffectingSpan() {

    override fun updateDrawState(ds: TextPaint) {
        applyToPaint(ds, typeface)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyToPaint(paint, typeface)
    }

    companion object TypefaceMetricSpanCompanion {
        private fun applyToPaint(paint: Paint, tf: Typeface) {
            paint.typeface = tf
        }
    }
}
