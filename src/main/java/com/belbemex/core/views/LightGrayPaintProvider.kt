/*
 * Creates a new Paint set to a fixed light gray color on every call.
 */
package com.belbemex.core.views

import android.graphics.Color
import android.graphics.Paint

internal object LightGrayPaintProvider : () -> Paint {
    override fun invoke(): Paint {
        val p = Paint()
        p.color = Color.parseColor("#EDEDED")
        return p
    }
}
