/*
 * Builds a GestureDetector for an ImageSurfaceView whose listener sends taps and scrolls back to
 * that view.
 */
package com.belbemex.core.views

import android.view.GestureDetector

internal class GestureDetectorFactory(private val view: ImageSurfaceView) : () -> GestureDetector {
    override fun invoke(): GestureDetector {
        return GestureDetector(view.context, ImageGestureListener(view))
    }
}
