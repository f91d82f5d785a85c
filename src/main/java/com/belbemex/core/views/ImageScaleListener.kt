/*
 * Sends pinch gestures to ImageSurfaceView.zoomTo, with the scale factor and focus point of each
 * event.
 */
package com.belbemex.core.views

import android.view.ScaleGestureDetector

class ImageScaleListener(private val view: ImageSurfaceView) :
        ScaleGestureDetector.OnScaleGestureListener {
    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        // Returning true lets the detector go on to deliver onScale for this gesture.
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        // Nothing
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        // The scale factor is relative to the previous event: 1.05 means 5% larger than the last
        // callback.
        view.zoomTo(detector.scaleFactor, detector.focusX, detector.focusY)
        return true
    }

}
