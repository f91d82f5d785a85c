package com.belbemex.core.views

import android.view.ScaleGestureDetector

/**
 * Each call creates a new detector with its own listener instance.
 */
internal class ScaleDetectorFactory(private val view: ImageSurfaceView) : () -> ScaleGestureDetector {
    override fun invoke(): ScaleGestureDetector {
        return ScaleGestureDetector(view.context, ImageScaleListener(view))
    }
}
