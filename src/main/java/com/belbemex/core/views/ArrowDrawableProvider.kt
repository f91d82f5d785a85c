package com.belbemex.core.views

import android.graphics.drawable.Drawable
import com.belbemex.core.DrawableRes

internal class ArrowDrawableProvider(private val view: NextDocArrowView) : () -> Drawable {
    override fun invoke(): Drawable {
        // Loaded from resources on every call, resolved without a theme.
        return view.context.resources.getDrawable(DrawableRes.nextDocArrow)
    }
}
