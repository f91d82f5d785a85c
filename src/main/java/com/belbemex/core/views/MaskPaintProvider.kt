/*
 * Returns a new Paint with DST_IN blending, which keeps existing pixels only where the drawn
 * source is opaque.
 */
package com.belbemex.core.views

import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

internal object MaskPaintProvider : () -> Paint {
    override fun invoke(): Paint {
        val p = Paint()
        p.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        return p
    }
}
