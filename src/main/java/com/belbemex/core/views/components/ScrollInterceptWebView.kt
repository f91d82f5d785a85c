/*
 * A WebView that records whether the focused view takes text input each time its focus is looked
 * up. It can also ask its parents not to intercept its touches. When alwaysInterceptTouch is set,
 * each touch tells ancestors such as scroll containers to stop intercepting, so the page keeps the
 * gesture. In both cases the WebView handles the event as usual.
 */
package com.belbemex.core.views.components

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView

class ScrollInterceptWebView(context: Context) : WebView(context) {
    var alwaysInterceptTouch = false
    companion object {
        // Whether the focused view accepts text input; updated by findFocus.
        private var isTextEditorFocused: Boolean = false
    }

    override fun findFocus(): View? {
        val currentView: View? = super.findFocus()
        // The flag is stored in the companion object, so it is shared by every instance and
        // reflects the last findFocus call on any of them.
        if (currentView != null && currentView.isFocused) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // onCheckIsTextEditor is editText focus, InputService will provide connect interface, when use InputService.
            isTextEditorFocused = currentView.onCheckIsTextEditor() || imm.isAcceptingText
        } else {
            isTextEditorFocused = false
        }
        return currentView
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (alwaysInterceptTouch) {
            // This is sent on every touch event, because the ancestors' disallow flag can be reset
            // between gestures.
            requestDisallowInterceptTouchEvent(true)
            return super.onTouchEvent(event)
        }
        return super.onTouchEvent(event)
    }
}
