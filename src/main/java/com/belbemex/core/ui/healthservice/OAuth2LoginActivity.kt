/*
 * Runs an OAuth2 authorization-code login. It opens the provider's authorize URL in a Custom Tab,
 * takes the redirect back through onNewIntent (or through onCreate after recreation), checks the
 * returned state, and then exchanges the code for a token with a form POST on the IO dispatcher.
 * The flowState field tracks progress, and onResume reads it to decide whether to start, give up
 * or keep waiting. The flowState and expectedState fields are kept in the instance-state bundle,
 * so a recreated activity can still check a redirect. The caller gets a RequestTokenResponse extra
 * under RESULT_OK, or an "error" extra under a custom result code.
 */
package com.belbemex.core.ui.healthservice

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent

import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.R
import com.belbemex.core.configuration.CoreApplication
import com.belbemex.core.ui.CoreBaseActivity
import com.belbemex.corex.helpers.fromJson
import com.belbemex.corex.helpers.logError
import com.belbemex.corex.helpers.logEvent
import com.belbemex.corex.helpers.logException
import com.belbemex.corex.helpers.logMessage

import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.net.URL
import java.net.URLEncoder
import java.util.UUID

import java.net.HttpURLConnection

import kotlin.coroutines.CoroutineContext

import kotlinx.android.parcel.Parcelize
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as its own CoroutineScope, so every launch runs as a child of one Job; onDestroy cancels
 * that Job, which stops any token exchange still running.
 */
class OAuth2LoginActivity : CoreBaseActivity(), CoroutineScope {
    /**
     * Carries the settings for both legs of the flow. The prompt value is optional and is added
     * only when authorizeUrl has no prompt of its own.
     */
    @Keep
    @Parcelize
    data class OAuth2Parameters(val clientId: String, val clientSecret: String, val authorizeUrl: String,
                                val requestTokenUrl: String, val redirectUri: String, val prompt: String?): Parcelable
    /**
     * Maps the JSON token reply through its JsonProperty names. Only accessToken is non-null, and
     * the class is Parcelable so it can travel in the result Intent.
     */
    @Keep
    @Parcelize
    data class RequestTokenResponse(@JsonProperty("access_token") val accessToken: String, 
                                    @JsonProperty("expires_in") val expiresIn: Int?, 
                                    @JsonProperty("refresh_token") val refreshToken: String?, 
                                    @JsonProperty("token_type") val tokenType: String?,
                                    @JsonProperty("user_id") val userId: String?): Parcelable

    /**
     * Moves from INITIAL to WAIT_CALLBACK in startAuthorization, then to HAVE_REDIRECT in
     * handleRedirect; onResume switches on this value.
     */
    private var flowState = FLOW_STATE_INITIAL
    /**
     * Stays null until startAuthorization runs, so any redirect that arrives before then fails the
     * state check.
     */
    private var expectedState: String? = null

    private val jobLazy = lazy { Job() }
    /**
     * Main is the default so launched code can touch views; IO is entered only around the network
     * call.
     */
    private val contextLazy: Lazy<CoroutineContext> = lazy { getJob() + Dispatchers.Main }
    /**
     * Read once from the launch intent. It is null when the extra is missing, and both callers
     * then show the session-expired dialog.
     */
    private val parametersLazy = lazy { intent.getParcelableExtra<OAuth2Parameters>(KEY_PARAMETERS) }

    override val coroutineContext: CoroutineContext
        get() = contextLazy.value

    /**
     * Starts on Main, does the blocking HTTP work on IO and hops back to Main to finish. For
     * example, clientId abc and secret xyz are sent as "Basic " plus the Base64 of "abc:xyz".
     */
    private fun exchangeCode(code: String) {
        launch {
            try {
                val parameters = getParameters()
                if (parameters == null) {
                    showSessionExpiredDialog()
                    return@launch
                }

                showLoadingDialog()

                withContext(Dispatchers.IO) {
                    val connection = URL(parameters.requestTokenUrl).openConnection() as HttpURLConnection
                    val authorizationData = "${parameters.clientId}:${parameters.clientSecret}"
                    connection.setRequestProperty("Authorization", "Basic ${Base64.encodeToString(authorizationData.toByteArray(), Base64.NO_WRAP)}")
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    BufferedWriter(OutputStreamWriter(connection.outputStream)).use {
                        it.write("client_id=${URLEncoder.encode(parameters.clientId, "UTF-8")}")
                        it.write("&grant_type=authorization_code")
                        it.write("&code=${URLEncoder.encode(code, "UTF-8")}")
                        it.write("&redirect_uri=${URLEncoder.encode(parameters.redirectUri, "UTF-8")}")
                        it.flush()
                    }

                    // Accepts only 200 and 202. Any other status reads the error body and throws
                    // with the status in front of it, for example 400 followed by the JSON body,
                    // and the catch below turns that into the retry screen.
                    if (connection.responseCode == HttpURLConnection.HTTP_OK || connection.responseCode == HttpURLConnection.HTTP_ACCEPTED) {
                        connection.inputStream.use {
                            // A null parse result throws at the non-null assertion, which also
                            // ends in the generic catch.
                            val response: RequestTokenResponse = (it.reader().readText()).fromJson(RequestTokenResponse::class.java)!!

                            // Switches back to Main because finishWithToken touches the dialog and
                            // finishes the activity.
                            withContext(Dispatchers.Main) {
                                finishWithToken(response)
                            }
                        }
                    } else {
                        connection.errorStream.use {
                            throw Exception("${connection.responseCode}${it.reader().readText()}")
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation from onDestroy is not shown to the user as a link
                // error.
                throw e
            } catch (e: Exception) {
                showLinkError(code, e)
            }
        }
    }

    /**
     * Returns result code 1500 with the message in the "error" extra; the message can be null when
     * the redirect had no error_description.
     */
    private fun finishWithError(message: String?) {
        this.logError(message)

        val data = Intent()
        data.putExtra("error", message)
        setResult(REQUEST_LOGIN_ERROR, data)
        finish()
    }

    private fun finishWithToken(response: RequestTokenResponse) {
        this.logEvent("token response received")
        dismissProgressDialog()

        val data = Intent()
        data.putExtra(KEY_RESULT, response)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private fun getJob(): CompletableJob {
        return jobLazy.value
    }

    private fun getParameters(): OAuth2Parameters? {
        return parametersLazy.value
    }

    /**
     * Sets HAVE_REDIRECT first, so the onResume that follows does nothing. A state mismatch wins
     * over a code; a matching state with no code is treated as a provider error.
     */
    private fun handleRedirect(uri: Uri) {
        flowState = FLOW_STATE_HAVE_REDIRECT

        val code = uri.getQueryParameter("code")
        val state = uri.getQueryParameter("state")
        // the returned state has to match the one sent with the authorization request
        if (state == null || state != expectedState) {
            showSessionExpiredDialog();
        } else if (code != null) {
            exchangeCode(code)
        } else {
            finishWithError(uri.getQueryParameter("error_description"))
        }
    }

    /**
     * The dialog cannot be dismissed; its only exit is OK, which hands the activity to the session
     * handler's autoLogout.
     */
    private fun showSessionExpiredDialog() {
        this.logError("finishWithSessionInvalidError")
        AlertDialog.Builder(this).setTitle("Session Expired")
            .setMessage("Your login session has expired. Please try to login again")
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { _, _ -> CoreApplication.getInstance().getSessionHandler().autoLogout(this) }
            .show()
    }

    /**
     * Shows the inline error layout. Retry runs exchangeCode again with the same code and replaces
     * the listener set by any earlier failure.
     */
    private fun showLinkError(code: String, e: Exception) {
        this.logException(e)

        dismissProgressDialog()
        val errorLayout = findViewById<LinearLayout>(R.id.llLinkError)
        errorLayout.visibility = View.VISIBLE
        findViewById<Button>(R.id.btnRetry).setOnClickListener { exchangeCode(code) }
    }

    private fun startAuthorization() {
        flowState = FLOW_STATE_WAIT_CALLBACK

        val parameters = getParameters()
        if (parameters == null) {
            showSessionExpiredDialog()
            return
        }

        showLoadingDialog()

        val authorizeUri = Uri.parse(parameters.authorizeUrl)
        // Query parameters already in authorizeUrl take priority over the ones built here.
        val requiresRedirect = authorizeUri.getQueryParameter("redirect_uri") == null
        val promptRequired = authorizeUri.getQueryParameter("prompt") == null
        // If authorizeUrl already has state=abc, then abc becomes the expected value and no second
        // state is added; otherwise a random UUID is used and appended.
        expectedState = authorizeUri.getQueryParameter("state") ?: UUID.randomUUID().toString()
        val uriBuilder = authorizeUri.buildUpon()
        if (requiresRedirect) {
            uriBuilder.appendQueryParameter("redirect_uri", parameters.redirectUri)
        }
        if (promptRequired && parameters.prompt != null) {
            uriBuilder.appendQueryParameter("prompt", parameters.prompt)
        }
        if (authorizeUri.getQueryParameter("state") == null) {
            uriBuilder.appendQueryParameter("state", expectedState)
        }

        val loginUri = uriBuilder.build()
        val customTabsIntent = CustomTabsIntent.Builder().build()
        // Control comes back only when the browser opens the redirect URI, which arrives as a new
        // Intent with that URI as its data.
        customTabsIntent.launchUrl(this, loginUri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Restores progress so a recreated activity keeps waiting for the callback instead of
            // starting over.
            flowState = savedInstanceState.getInt(KEY_FLOW_STATE, FLOW_STATE_INITIAL)
            expectedState = savedInstanceState.getString(KEY_EXPECTED_STATE)
        }

        setContentView(R.layout.fragment_health_service_browser)
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        val data = intent.data
        // A first launch is in INITIAL, so any data there is ignored; data is handled only when
        // the restored state shows a pending callback.
        if (flowState == FLOW_STATE_WAIT_CALLBACK && data != null) {
            handleRedirect(data)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Without expectedState here, a redirect received after recreation would always fail the
        // state check.
        outState.putInt(KEY_FLOW_STATE, flowState)
        outState.putString(KEY_EXPECTED_STATE, expectedState)
    }

    override fun onDestroy() {
        super.onDestroy()

        getJob().cancel()
    }

    /**
     * An intent without data restarts the authorization; one with data is treated as the redirect.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        val data = intent.data
        if (data == null) {
            this.logError("cannot obtain data from intent")
            startAuthorization()
        } else {
            this.logMessage("new intent received: $data")
            handleRedirect(data)
        }
    }

    override fun onResume() {
        super.onResume()

        // coming back from the browser without a redirect means the login was abandoned
        when (flowState) {
            // INITIAL starts the flow. WAIT_CALLBACK means the user came back from the browser
            // with no redirect, so the activity closes without setting a result. HAVE_REDIRECT
            // leaves the exchange or dialog in progress alone.
            FLOW_STATE_INITIAL -> startAuthorization()
            FLOW_STATE_WAIT_CALLBACK -> finish()
            FLOW_STATE_HAVE_REDIRECT -> return
        }
    }

    companion object IntentFactory {
        private const val KEY_PARAMETERS = "key_parameter"
        private const val KEY_RESULT = "key_result"
        private const val KEY_FLOW_STATE = "key_flow_state"
        private const val KEY_EXPECTED_STATE = "key_expected_state"
        /**
         * Used as an activity result code, not as a request code.
         */
        private const val REQUEST_LOGIN_ERROR = 1500

        private const val FLOW_STATE_INITIAL = 0
        private const val FLOW_STATE_WAIT_CALLBACK = 1
        private const val FLOW_STATE_HAVE_REDIRECT = 2

        fun createIntent(from: Context, parameters: OAuth2Parameters): Intent {
            val intent = Intent(from, OAuth2LoginActivity::class.java)
            intent.putExtra(KEY_PARAMETERS, parameters)
            return intent
        }

        /**
         * Returns null whenever the result Intent carries no token, as after a cancel or an error.
         */
        fun parseResponse(data: Intent): RequestTokenResponse? {
            return data.getParcelableExtra<RequestTokenResponse>(KEY_RESULT)
        }
    }
}
