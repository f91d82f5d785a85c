/*
 * Creates a new Paint set to a fixed gray color each time it is invoked.
 */
package com.belbemex.core.views

import android.graphics.Color
import android.graphics.Paint

internal object GrayPaintProvider : () -> Paint {
    override fun invoke(): Paint {
        val p = Paint()
        p.color = Color.parseColor("#949494")
        return p
    }
}
