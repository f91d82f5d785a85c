/*
 * A split container whose description pane holds a lazily created WebView for showing HTML
 * strings. The WebView is as wide as the screen and is resized on configuration changes. It is
 * added through the parent each time the view attaches to a window, and other description views
 * are ignored. Detaching calls the parent's clearDescriptionLater rather than this class's
 * override, and the navigation layout is hidden after inflation.
 */
package com.belbemex.core.views.components

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import com.belbemex.core.helpers.ui.ViewUtils
import com.belbemex.core.views.containers.splitcontainer.UISplitContainer

@SuppressLint("SetJavaScriptEnabled")
class UIMigComponent(context: Context) : UISplitContainer(context) {
    private val webView: WebView by lazy {
        WebView(context).also {
            // The width is fixed in pixels to the screen width when the view is first created, and
            // the height fills the parent.
            it.layoutParams = FrameLayout.LayoutParams(ViewUtils.getScreenSize(context).x, FrameLayout.LayoutParams.MATCH_PARENT)
            with(it.settings) {
                javaScriptEnabled = true
                builtInZoomControls = true
                // Pinch zoom stays enabled, but the on-screen zoom buttons are hidden.
                setDisplayZoomControls(false)
            }
        }
    }

    fun loadHtml(htmlContent: String) {
        // loadData puts the content in a data URL, so '%' and '#' are escaped to stay text.
        webView.loadData(htmlContent.replace("%", "%25").replace("#", "%23"), "text/html", "UTF-8")
    }

    override fun clearDescriptionLater() {
        webView.loadUrl("about:blank")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The parent's method is called directly, because this class's setDescriptionView discards
        // every view.
        super.setDescriptionView(webView)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The screen width changes on rotation, so the fixed pixel width is updated and a new
        // layout is requested.
        webView.layoutParams.width = ViewUtils.getScreenSize(context).x
        webView.requestLayout()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        super.clearDescriptionLater()
    }

    override fun setDescriptionView(viewToAdd: View) {
        // Stop Action. WebView only supported
    }

    override fun inflateLayout() {
        super.inflateLayout()
        this.setNavigationLayoutVisible(false)
    }
}
