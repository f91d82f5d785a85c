/*
 * Turns gesture detector callbacks into calls on an ImageSurfaceView, with double taps, confirmed
 * single taps and scrolls each going to the matching view method. Every handler returns true,
 * which marks the event as consumed.
 */
package com.belbemex.core.views

import android.view.GestureDetector
import android.view.MotionEvent

class ImageGestureListener(private val view: ImageSurfaceView) :
        GestureDetector.SimpleOnGestureListener() {
    override fun onDoubleTap(e: MotionEvent): Boolean {
        view.handleDoubleTap()
        return true
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        view.handleSingleTap()
        return true
    }

    override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
    ): Boolean {
        // The distances are the movement since the previous onScroll, not since the first touch.
        view.panBy(distanceX, distanceY)
        return true
    }
}
