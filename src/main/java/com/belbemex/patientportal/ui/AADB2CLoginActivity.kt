/*
 * Runs an Azure AD B2C sign-in in a Custom Tab and hands the id token back to the calling
 * activity. onCreate clears web cookies and opens the authorize URL, built from PatientPreferences
 * with a fresh state and nonce. The redirect arrives through onNewIntent, which accepts the
 * id_token only when the returned state equals the stored one. If the tab returns without a
 * redirect, onActivityResult schedules finish after 500 ms, and onNewIntent or onDestroy cancels
 * that timer. Callers read the token from the result with getIdToken.
 */
package com.belbemex.patientportal.ui

import com.belbemex.core.helpers.ui.showTintedToast
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.Window
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat

import com.graphnethealth.mygmphr.R
import com.belbemex.core.configuration.AppConfiguration
import com.belbemex.core.helpers.NetworkHelper
import com.belbemex.core.ui.CoreBaseActivity
import com.belbemex.corex.helpers.parseColorOrDefault
import com.belbemex.patientportal.configuration.PatientPreferences

import java.util.UUID

/**
 * Launches Azure AD B2C authentication in a custom tab.
 * When the redirect intent is fired, the app is sent back here.
 * Extract the id_token and return it to the calling activity.
 */
class AADB2CLoginActivity : CoreBaseActivity() {

    /**
     * Toolbar and toast colour: the configured action bar colour, or the actionBarBackground
     * colour resource as the default; lazy because it needs the activity context.
     */
    private val appThemeColour by lazy { parseColorOrDefault(AppConfiguration.getInstance().actionBarBackground, ContextCompat.getColor(this, R.color.actionBarBackground)) }

    companion object AuthResultParser {
        fun getIdToken(data: Intent): String? {
            // Reads the extra that onNewIntent puts on a successful result; returns null when it
            // is absent.
            return data.getStringExtra("idToken")
        }
    }

    /**
     * Shared by the delayed post and both removeCallbacks calls, so the same instance must be used
     * for cancelling.
     */
    private val finishCallback = Runnable { finish() }
    private val handler = Handler(Looper.getMainLooper())
    /**
     * State of the request in flight; onNewIntent clears it, so a given state is accepted at most
     * once.
     */
    private var authState: String? = null

    /**
     * Launch custom tab for authentication
     */
    private fun launchAuthPage() : Unit {
        val colorScheme = CustomTabColorSchemeParams.Builder().setToolbarColor(appThemeColour).build()
        val intentBuilder = CustomTabsIntent.Builder()
        intentBuilder.setShowTitle(true)
        intentBuilder.setDefaultColorSchemeParams(colorScheme)

        //azure authentication
        val prefs = PatientPreferences(this)
        val tenantName = prefs.aadTenant
        val clientId = prefs.aadClientId
        val redirectUri = prefs.aadRedirectUri
        val signInPolicyId = prefs.aadSignInPolicyId

        // Each launch gets a new random state and nonce.
        val state = UUID.randomUUID().toString()
        val nonce = UUID.randomUUID().toString()
        authState = state

        // With response_type code+id_token and response_mode=query, the id_token comes back as a
        // query parameter of the redirect, which is where onNewIntent reads it.
        val query = "?client_id="+
                clientId+
                "&response_type=code+id_token"+
                "&redirect_uri="+redirectUri+
                "&response_mode=query"+
                "&scope=openid%20"+clientId+
                "&state="+state+
                "&nonce="+nonce+
                "&p="+signInPolicyId


        val url = "https://sampleportal.b2clogin.example/$tenantName/oauth2/v2.0/authorize$query"
        val intent = intentBuilder.build()
        intent.intent.data = Uri.parse(url)
        // Request code 100 is what onActivityResult checks for.
        startActivityForResult(intent.intent, 100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the tab's return is handled here; a redirect arriving through onNewIntent cancels
        // the delayed finish.
        if (requestCode == 100) {
            // Finish after a short delay unless onNewIntent delivers the redirect first
            this.handler.postDelayed(finishCallback, 500)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature (1, no title) is requested before super.onCreate so it takes effect on
        // this activity's window.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aadb2c_login)
        window.setBackgroundDrawableResource(R.color.modal_translucent)

        NetworkHelper.clearWebCookies(this)
        launchAuthPage()
    }

    override fun onDestroy() {
        super.onDestroy()
        this.handler.removeCallbacks(finishCallback)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        this.handler.removeCallbacks(finishCallback)
        val expectedState = authState
        val returnedState = intent?.data?.getQueryParameter("state")
        // A missing stored state never matches. For example, a second redirect after authState was
        // cleared has its token ignored.
        val stateMatches = (expectedState != null) && (returnedState == expectedState)
        authState = null
        // tokenType holds the id_token query value, or null when the state check failed or the
        // parameter is absent.
        val tokenType = if (stateMatches) intent?.data?.getQueryParameter("id_token") else null

        // Build intent on success
        var resultIntent: Intent? = null
        // Without a token, the toast tells no network apart from other failures, and either way
        // the result is RESULT_CANCELED with no data.
        if (null != tokenType) {
            resultIntent = Intent()
            resultIntent.putExtra("idToken", tokenType)
        }
        else if (!NetworkHelper.isNetworkAvailable()) {
            val noNetworkMessage = resources.getString(R.string.no_network)
            this.showTintedToast(noNetworkMessage, appThemeColour, true)
        }
        else {
            val authCancelledMessage = resources.getString(R.string.social_auth_failed)
            this.showTintedToast(authCancelledMessage, appThemeColour, true)
        }
        setResult((if (null != resultIntent) Activity.RESULT_OK else Activity.RESULT_CANCELED), resultIntent)

        finish()
    }
}
