/*
 * Hides the soft keyboard shortly after any single tap on an activity, except on tablets.
 */
package com.belbemex.core.helpers.ui

import android.view.GestureDetector
import android.view.MotionEvent
import com.belbemex.core.ui.CoreBaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ActivityTapListener(
    val activity: CoreBaseActivity
) : GestureDetector.SimpleOnGestureListener() {

    /**
     * Returning false leaves the tap unconsumed, so other handlers still get it. The 500 ms delay
     * runs in a coroutine on the main thread.
     */
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        activity.launch(Dispatchers.Main) {
            delay(500)
            if (!activity.isTablet()) {
                activity.hideKeyboard()
            }
        }

        return false
    }
}
