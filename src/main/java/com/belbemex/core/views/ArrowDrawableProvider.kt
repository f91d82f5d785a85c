/*
 * Supplies the arrow drawable for a NextDocArrowView by looking it up in that view's resources on
 * every call.
 */
package com.belbemex.core.views


import com.belbemex.core.R
import android.graphics.drawable.Drawable

internal class ArrowDrawableProvider(private val view: NextDocArrowView) : () -> Drawable {
    override fun invoke(): Drawable {
        return view.context.resources.getDrawable(R.drawable.nextDocArrow)
    }
}
