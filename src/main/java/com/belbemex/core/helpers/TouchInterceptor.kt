/*
 * Shared rules for containers that may take touches from their children. Implementers supply the
 * interceptTouch flag and a set of weakly held exception views; the companion adds, removes and
 * hit-tests those views. With handleScroll, an exception view also gets a touch listener that
 * keeps its parent from intercepting until the finger moves far enough left or up.
 */
package com.belbemex.core.helpers

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

internal interface TouchInterceptor {
    val interceptTouch: Boolean
    val exceptionViews: HashSet<WeakReference<View>>

    fun addExceptionView(view: View, handleScroll: Boolean) =
        TouchInterceptorDefaults.addExceptionView(this, view, handleScroll)

    fun removeExceptionView(view: View) = TouchInterceptorDefaults.removeExceptionView(this, view)

    fun shouldIntercept(ev: MotionEvent): Boolean = TouchInterceptorDefaults.shouldIntercept(this, ev)

    companion object TouchInterceptorDefaults {
        fun addExceptionView(
            touchInterceptor: TouchInterceptor,
            view: View,
            handleScroll: Boolean
        ) {
            // WeakReference compares by identity, so adding the same view twice stores two
            // entries; removal clears all of them.
            touchInterceptor.exceptionViews.add(WeakReference(view))

            if (handleScroll) {
                val startX = Ref.FloatRef()
                val startY = Ref.FloatRef()

                // This replaces any touch listener the view already had; each view gets its own
                // start coordinates, shared by its down and move events.
                view.setOnTouchListener { touched, event ->
                    onTouchForScroll(startX, startY, touched, event)
                }
            }
        }

        fun removeExceptionView(touchInterceptor: TouchInterceptor, view: View) {
            // Also drops entries whose view has been garbage-collected.
            touchInterceptor.exceptionViews.removeAll { it.get() == view || it.get() == null }
        }

        // A touch that starts inside one of the exception views is never intercepted.
        fun shouldIntercept(
            touchInterceptor: TouchInterceptor,
            ev: MotionEvent
        ): Boolean {
            // Only a down event is hit-tested; every other action, including moves in a gesture
            // that began inside an exception view, returns interceptTouch.
            if (ev.action == MotionEvent.ACTION_DOWN) {
                val tmpRect = Rect()
                touchInterceptor.exceptionViews
                    .forEach {
                        val view = it.get()

                        if (view != null) {
                            view.getGlobalVisibleRect(tmpRect)

                            // Raw coordinates are truncated: for a rect (0,100)-(200,300), a touch
                            // at (50.7,150.2) tests (50,150), which is inside; right and bottom
                            // edges count as outside.
                            if (tmpRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                                return false
                            }
                        }
                    }
            }

            return touchInterceptor.interceptTouch
        }

        // Blocks the parent from intercepting on touch down and releases it again
        // once the finger has moved more than 10 px to the left or upwards.
        private fun onTouchForScroll(
            startX: Ref.FloatRef,
            startY: Ref.FloatRef,
            view: View,
            event: MotionEvent
        ) : Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX.element = event.x
                    startY.element = event.y

                    view.parent?.requestDisallowInterceptTouchEvent(true)

                }
                MotionEvent.ACTION_MOVE -> {
                    // Example: a down at x=100 and a move to x=85 gives 15 > 10, releasing the
                    // parent; moving right or down never releases it.
                    if (startX.element - event.x > 10 || startY.element - event.y > 10) {
                        view.parent?.requestDisallowInterceptTouchEvent(false)
                    }
                }

            }
            // Returning false leaves the event to the view's own handling.
            return false
        }
    }
}
