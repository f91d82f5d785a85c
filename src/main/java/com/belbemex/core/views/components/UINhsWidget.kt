package com.belbemex.core.views.components

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout

/**
 * Shows an NHS.UK widget: either its embed HTML snippet or the page its snippet points at.
 */
class UINhsWidget(context: Context) : FrameLayout(context) {
    val webView = ScrollInterceptWebView(context)

    init {
        @SuppressLint("SetJavaScriptEnabled")
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Loads the snippet as a page of its own. With [interceptTouch] the widget keeps every drag,
     * for widgets that scroll or pan inside themselves.
     */
    fun loadHtml(html: String, interceptTouch: Boolean) {
        webView.alwaysInterceptTouch = interceptTouch
        webView.loadDataWithBaseURL("https://www.nhs.uk/", html, "text/html", "UTF-8", null)
    }

    fun loadUrl(url: String) {
        webView.alwaysInterceptTouch = false
        webView.loadUrl(url)
    }
}
