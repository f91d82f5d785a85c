/*
 * Runs an OAuth 1.0a sign-in inside a WebView and hands the resulting access token and token
 * secret back to the caller as an activity result. A first background task fetches a temporary
 * request token, signed by HMAC with the consumer key and secret, and then loads the authorization
 * page for that token. When the page navigates to a URL containing the callback mask, the token
 * and verifier are read from its query. A second task exchanges them for the access token, which
 * is put in the result intent before the activity finishes. Pages that open popup windows get a
 * separate WebView stacked in the container, and back presses go to that popup first.
 */
package com.belbemex.core.ui.healthservice


import com.belbemex.core.R
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.os.Parcelable
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.annotation.Keep

import com.google.api.client.auth.oauth.OAuthAuthorizeTemporaryTokenUrl
import com.google.api.client.auth.oauth.OAuthGetAccessToken
import com.google.api.client.auth.oauth.OAuthGetTemporaryToken
import com.google.api.client.auth.oauth.OAuthHmacSigner
import com.google.api.client.http.javanet.NetHttpTransport
import com.belbemex.core.communication.ApiErrorHandler
import com.belbemex.core.helpers.LogUtil
import com.belbemex.core.helpers.NetworkHelper
import com.belbemex.core.helpers.threading.BaseAsyncTask
import com.belbemex.core.ui.CoreBaseActivity

import kotlinx.android.parcel.Parcelize

class OAuth1LoginActivity : CoreBaseActivity() {

    /**
     * Popup WebView created by onCreateWindow. It is null while no popup is open and is cleared
     * again by a back press or by onCloseWindow.
     */
    private var webView: WebView? = null
    /**
     * Temporary token and secret from the first request. Both must be non-null before the
     * authorization page loads, and the secret later signs the access-token request.
     */
    private var requestToken: String? = null
    private var requestTokenSecret: String? = null

    /**
     * Filled only by findViewCached, keyed by view id.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    companion object Launcher {

        // Extra key for the OAuth1Parameters passed in by createIntent and read back by the lazy
        // parameters property.
        private const val PARAM_CONSUMER_KEY = "key_parameter"
        // Extra key under which OAuth1Result is returned on RESULT_OK and read by parseResult.
        const val PARAM_RESULT = "key_result"

        fun createIntent(from: Context, oAuth1Parameters: OAuth1Parameters): Intent =
            Intent(from, OAuth1LoginActivity::class.java)
                .apply {
                    putExtra(PARAM_CONSUMER_KEY, oAuth1Parameters)
                }

        // Returns null when the intent carries no result extra.
        fun parseResult(data: Intent) = data.getParcelableExtra<OAuth1Result?>(PARAM_RESULT)
    }

    /**
     * callbackUrlMask is matched as a case-sensitive substring of navigated URLs.
     * interceptReloadUrl entries are case-insensitive substrings of requested URLs that trigger a
     * reload, and the list may be null.
     */
    @Keep
    @Parcelize
    data class OAuth1Parameters(
        val consumerKey: String,
        val consumerSecret: String,
        val requestTokenUrl: String,
        val oAuthConfirmUrl: String,
        val oAuthAccessTokenUrl: String,
        val callbackUrlMask: String,
        val interceptReloadUrl: List<String>?
    ) : Parcelable

    @Keep
    @Parcelize
    data class OAuth1Result(
        val userAccessToken: String,
        val tokenSecret: String
    ) : Parcelable

    /**
     * Read once from the launch intent. It is null if the activity was started without
     * createIntent, and every use goes through a safe call.
     */
    val parameters: OAuth1Parameters? by lazy {
        intent.getParcelableExtra(PARAM_CONSUMER_KEY)
    }

    /**
     * Order of handling: the popup goes back in its own history first, then is removed and
     * destroyed. Only when no popup exists does the main WebView go back, and the activity closes
     * only when neither can go back.
     */
    override fun onBackPressed() {
        val wv = webView
        if (wv != null) {
            if (wv.canGoBack()) {
                wv.goBack()
            } else {
                (findViewCached(R.id.webViewContainer) as FrameLayout).removeView(wv)
                wv.destroy()
                webView = null
            }
        } else {
            if ((findViewCached(R.id.webView) as WebView).canGoBack()) {
                (findViewCached(R.id.webView) as WebView).goBack()
            } else {
                super.onBackPressed()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.oauth1Login)
        // Each sign-in starts without cookies kept from earlier web sessions, so the provider's
        // login page is shown again.
        NetworkHelper.clearWebCookies(this)

        (findViewCached(R.id.webView) as WebView)
            .settings
            .apply {
                @SuppressLint("SetJavaScriptEnabled")
                javaScriptEnabled = true
                // Multiple windows and automatic window opening let page popups reach
                // LoginChromeClient.onCreateWindow.
                javaScriptCanOpenWindowsAutomatically = true
                setSupportZoom(true)
                cacheMode = WebSettings.LOAD_DEFAULT
                setSupportMultipleWindows(true)
            }
        (findViewCached(R.id.webView) as WebView)
            .webViewClient = LoginWebViewClient()
        (findViewCached(R.id.webView) as WebView)
            .webChromeClient = LoginChromeClient(findViewCached(R.id.webView) as WebView)

        // First step: obtain the temporary request token, then load its authorization page once
        // the request completes.
        object : BaseAsyncTask<Unit, Unit, Unit>(this) {

            override fun doInBackgroundImpl(vararg params: Unit) {
                try {
                    val oauthGetTemporaryToken = OAuthGetTemporaryToken(parameters?.requestTokenUrl)
                    oauthGetTemporaryToken.transport = NetHttpTransport()
                    oauthGetTemporaryToken.consumerKey = parameters?.consumerKey
                    val oAuthHmacSigner = OAuthHmacSigner()
                    oAuthHmacSigner.clientSharedSecret = parameters?.consumerSecret
                    oauthGetTemporaryToken.signer = oAuthHmacSigner
                    val fitbitUrl = oauthGetTemporaryToken.execute()

                    // Stored in activity fields so onPostExecute and the later access-token
                    // exchange can read them.
                    requestTokenSecret = fitbitUrl.tokenSecret
                    requestToken = fitbitUrl.token
                } catch (e: Exception) {
                    // On failure both fields stay null, so onPostExecute also reports a missing
                    // token.
                    reportError("Request Token", e)
                }
            }

            override fun onPostExecute(result: Unit) {
                super.onPostExecute(result)
                if (requestTokenSecret != null && requestToken != null) {
                    val oAuthAuthorizeTemporaryTokenUrl =
                        OAuthAuthorizeTemporaryTokenUrl(parameters?.oAuthConfirmUrl)
                    oAuthAuthorizeTemporaryTokenUrl.temporaryToken = (requestToken)
                    // Builds the confirm URL with the temporary token added as the oauth_token
                    // query parameter.
                    val authorizePath = oAuthAuthorizeTemporaryTokenUrl.build()
                    LogUtil.debug(this, authorizePath)
                    (findViewCached(R.id.webView) as WebView).loadUrl(authorizePath)
                } else {
                    reportError("Request Token", Exception("OAuth Error: Token not found"))
                }
            }
        }.execute()
    }

    /**
     * Second step, called when a navigation matches the callback mask. The verifier and token come
     * from the callback URL's query.
     */
    private fun handleCallback(s: String) {
        //authorization code
        val uri = Uri.parse(s)
        val verifier = uri.getQueryParameter("oauth_verifier")
        val token = uri.getQueryParameter("oauth_token")

        // A missing parameter, or a verifier equal to the literal text "null", is treated as a
        // refused authorization. In that case the activity finishes with RESULT_CANCELED and no
        // data.
        if (token == null || verifier == null || verifier == "null") {
            setResult(Activity.RESULT_CANCELED)
            finish()
        } else {
            object : BaseAsyncTask<Unit, Unit, Unit>(this) {

                override fun doInBackgroundImpl(vararg params: Unit) {
                    try {
                        val oauthGetAccessToken =
                            OAuthGetAccessToken(parameters?.oAuthAccessTokenUrl)
                        oauthGetAccessToken.transport = NetHttpTransport()
                        oauthGetAccessToken.consumerKey = parameters?.consumerKey
                        val oAuthHmacSigner = OAuthHmacSigner()
                        oAuthHmacSigner.clientSharedSecret = parameters?.consumerSecret
                        // The request token secret from the first step joins the consumer secret
                        // in the HMAC key, so this exchange depends on the first task having
                        // succeeded.
                        oAuthHmacSigner.tokenSharedSecret = requestTokenSecret
                        oauthGetAccessToken.signer = oAuthHmacSigner
                        oauthGetAccessToken.temporaryToken = token
                        oauthGetAccessToken.verifier = verifier

                        val responseAccessToken = oauthGetAccessToken.execute()

                        val resultIntent = Intent().apply {
                            putExtra(
                                PARAM_RESULT, OAuth1Result(
                                    responseAccessToken.token,
                                    responseAccessToken.tokenSecret
                                )
                            )
                        }
                        setResult(Activity.RESULT_OK, resultIntent)

                        finish()
                    } catch (e: Exception) {
                        // On failure no result is set here and the activity is not finished, so
                        // the user stays on the page.
                        reportError("Get Access Token", e)
                    }
                }
            }.execute()
        }
    }

    private fun reportError(tag: String?, ex: Exception) {
        LogUtil.logException(this, ex)
        // Zero is passed as the status code because these failures carry no HTTP response code.
        ApiErrorHandler.handleApiError(tag, 0, ex.message, ex)
    }

    // Looks up views by id and keeps them for later calls.
    fun findViewCached(id: Int): View? {
        // Only found views are cached, so an id that is not present is looked up again on each
        // call.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    inner class LoginWebViewClient : WebViewClient() {

        override fun shouldInterceptRequest(
            view: WebView,
            url: String
        ): WebResourceResponse? {
            LogUtil.warn(this, url)

            // Matching ignores case, so an entry "logout" matches a request URL containing
            // "/LOGOUT". The reload is posted to the WebView because this callback may run off the
            // main thread.
            val reloadUrl = parameters?.interceptReloadUrl?.firstOrNull { url.contains(it, true) }
            if (reloadUrl != null) {
                view.post {
                    view.reload()
                }
            } else {
                return super.shouldInterceptRequest(view, url)
            }
            // For a matched URL, null lets the WebView load the request normally after the reload
            // is queued.
            return null
        }

        /**
         * Returning true stops the WebView from loading the callback URL itself, since
         * handleCallback consumes it. Any other URL loads normally.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = when {
            parameters != null && parameters?.callbackUrlMask != null && url.contains(parameters?.callbackUrlMask!!) -> {
                LogUtil.debug(this, url)
                handleCallback(url)
                true
            }
            else -> {
                LogUtil.debug(this, url)
                false
            }
        }
    }

    inner class LoginChromeClient(private val webView: WebView) : WebChromeClient() {

        /**
         * When the console reports that framing was refused (text containing "Refused to display"
         * or "X-Frame-Options", ignoring case), the main WebView reloads and the message is marked
         * as handled.
         */
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean = when {
            consoleMessage?.message()?.contains("Refused to display", true) == true ||
                consoleMessage?.message()?.contains(
                    "X-Frame-Options",
                    true
                ) == true -> {
                webView.post {
                    webView.reload()
                }
                true
            }
            else -> super.onConsoleMessage(consoleMessage)
        }

        @SuppressLint("SetJavaScriptEnabled")
        override fun onCreateWindow(
            view: WebView,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message
        ): Boolean {
            // Creates the popup WebView with the same settings as the main one. It is passed
            // through the WebViewTransport, and sendToTarget makes the WebView load the popup
            // content into it.
            WebView(this@OAuth1LoginActivity)
                .apply {
                    this@apply.settings.apply {
                        @SuppressLint("SetJavaScriptEnabled")
                        javaScriptEnabled = true
                        javaScriptCanOpenWindowsAutomatically = true
                        setSupportZoom(true)
                        cacheMode = WebSettings.LOAD_DEFAULT
                        setSupportMultipleWindows(true)
                    }

                    (resultMsg.obj as WebView.WebViewTransport).webView = this

                    resultMsg.sendToTarget()

                    // Plain clients keep popup navigation inside the popup and skip the
                    // callback-mask check and the reload rules of the main view.
                    webViewClient = object : WebViewClient() {}
                    webChromeClient = object : WebChromeClient() {
                        // When the page closes the popup, the view is removed, destroyed and
                        // cleared, just as a back press does with no history left.
                        override fun onCloseWindow(window: WebView?) {
                            super.onCloseWindow(window)
                            (findViewCached(R.id.webViewContainer) as FrameLayout).removeView(this@apply)
                            this@apply.destroy()
                            this@OAuth1LoginActivity.webView = null
                        }
                    }

                    (findViewCached(R.id.webViewContainer) as FrameLayout).addView(this)

                    this@OAuth1LoginActivity.webView = this
                }

            // True tells the WebView that a window was created for the request.
            return true
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Any value below 100 shows the loading dialog and 100 dismisses it, so repeated
            // progress updates call showLoadingDialog many times.
            if (newProgress != 100) {
                showLoadingDialog()
            } else {
                dismissProgressDialog()
            }
        }
    }
}
