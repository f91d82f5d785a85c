/*
 * A LinearLayout that intercepts child touches by the shared TouchInterceptor rules: it takes a
 * gesture only when interceptTouch is true and, for down events, the touch lies outside every
 * registered exception view. Adding and removing exception views, and the decision itself, all
 * delegate to TouchInterceptorDefaults.
 */
package com.belbemex.core.helpers

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import java.lang.ref.WeakReference

internal class TouchInterceptingLinearLayout : LinearLayout, TouchInterceptor {
    /**
     * Starts false, so until it is set the layout never intercepts.
     */
    override var interceptTouch: Boolean = false
    override val exceptionViews: HashSet<WeakReference<View>> = HashSet()

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun addExceptionView(view: View, handleScroll: Boolean) {
        TouchInterceptor.TouchInterceptorDefaults.addExceptionView(this, view, handleScroll)
    }

    override fun removeExceptionView(view: View) {
        TouchInterceptor.TouchInterceptorDefaults.removeExceptionView(this, view)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return TouchInterceptor.TouchInterceptorDefaults.shouldIntercept(this, ev);
    }
}
