/*
 * Hosts a JavaScript-enabled WebView and builds a small HTML page around the Power BI client. Each
 * of the three setters stores its value and calls embedReport. embedReport returns early until all
 * three values are non-null, then writes them into a JSON config and loads the page. Setting any
 * value again once all three are present reloads the page with the new config.
 */
package com.belbemex.core.views.components

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import android.widget.FrameLayout
import org.json.JSONObject

/**
 * Shows a Power BI report in a web view through the Power BI JavaScript client. The report is
 * embedded once its access token, embed URL and id have all been set.
 */
class UIPowerBiComponent(context: Context) : FrameLayout(context) {
    val webView = WebView(context)

    var accessToken: String? = null
        set(value) { field = value; embedReport() }
    var embeddingUrl: String? = null
        set(value) { field = value; embedReport() }
    var reportId: String? = null
        set(value) { field = value; embedReport() }

    init {
        @SuppressLint("SetJavaScriptEnabled")
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun embedReport() {
        // Because of these early returns, the setters may be called in any order, and nothing
        // loads until the last of the three arrives.
        val token = accessToken ?: return
        val url = embeddingUrl ?: return
        val id = reportId ?: return
        val config = JSONObject()
                .put("type", "report")
                .put("tokenType", 1) // models.TokenType.Embed
                .put("accessToken", token)
                .put("embedUrl", url)
                .put("id", id)
        // $config inserts the JSONObject's string form, a JSON object literal, as the second
        // argument to powerbi.embed.
        val page = """<!DOCTYPE html><html><head>
            |<meta name="viewport" content="width=device-width, initial-scale=1">
            |<script src="https://cdn.jsdelivr.net/npm/powerbi-client@2/dist/powerbi.min.js"></script>
            |<style>html,body,#report{margin:0;height:100%;width:100%}</style></head>
            |<body><div id="report"></div>
            |<script>powerbi.embed(document.getElementById('report'), $config);</script>
            |</body></html>""".trimMargin()
        webView.loadDataWithBaseURL("https://app.powerbi.com/", page, "text/html", "UTF-8", null)
    }
}
