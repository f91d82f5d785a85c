/*
 * Drives an OAuth2 login inside a WebView. buildAuthUrl produces the authorization URL, and
 * handleRedirect catches the redirect and publishes the returned code through authCode. saveEmail
 * and buildEmailScript keep a JavaScript snippet that fills the page's email field. configurations
 * and patientPreferences are lateinit and must be assigned before these methods run, or the calls
 * throw. script is shared state that both buildAuthUrl, from the stored email, and saveEmail
 * rewrite.
 */
package unnamed

import android.net.Uri
import android.webkit.WebView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.material.snackbar.Snackbar
import com.belbemex.core.helpers.isValidEmail
import com.belbemex.corex.helpers.logMessage
import com.belbemex.patientportal.configuration.PatientPreferences
import com.belbemex.patientportal.models.OAuth2Configurations
import java.util.regex.Pattern

class EmailLoginViewModel : ViewModel() {
    val authCode = MutableLiveData<String>()
    private val enterEmailPath = "enter-email"
    private val accountStatusPath = "login/account-status"
    val emailFieldScript = "javascript:document.getElementById('user-email').value"
    lateinit var configurations: OAuth2Configurations
    lateinit var patientPreferences: PatientPreferences
    /**
     * Until an email is known, script holds only the assignment prefix with no value.
     */
    var script = "$emailFieldScript="
        private set

    private fun postAuthCode(code: String) {
        // LiveData.setValue must be called on the main thread.
        authCode.setValue(code)
    }

    fun getEnterEmailPath() = enterEmailPath

    fun getAccountStatusPath() = accountStatusPath

    fun buildAuthUrl(): String {
        val authUrl = configurations.getAuthUrl()
        val redirectUri = configurations.getRedirectUri()
        val username = patientPreferences.nhsUserEmail
        if (username.isNotEmpty()) {
            buildEmailScript(username)
        }

        // Extract all GET variables as params
        val params = HashMap<String, String>()
        val authUrlRegex = Pattern.compile("[?&]([^?&=]+)=([^?&=]+)")
        val authUrlMatcher = authUrlRegex.matcher(authUrl)
        authUrlMatcher.reset()
        while (authUrlMatcher.find()) {
            val key = authUrlMatcher.group(1)
            val value = authUrlMatcher.group(2)
            params[key] = value
        }

        // Add redirect URI param
        params["redirect_uri"] = redirectUri

        // Remove GET vars from authUrl, then add params back in as encoded builder params
        authUrlMatcher.reset()
        val uriBuilder = Uri.parse(authUrlMatcher.replaceAll("")).buildUpon()
        for ((key, value) in params) {
            uriBuilder.appendQueryParameter(key, value)
        }
        return uriBuilder.toString()
    }

    fun saveEmail(email: String?) {
        // A null email is ignored. Double quotes are removed before validation, and an empty or
        // invalid result leaves both the stored preference and script unchanged.
        email ?: return
        val emailCleaned = email.replace("\"", "")
        if (emailCleaned.isNotEmpty() && isValidEmail(emailCleaned)) {
            patientPreferences.nhsUserEmail = emailCleaned
            buildEmailScript(emailCleaned)
        }
    }

    fun buildEmailScript(value: String) {
        // Escape the value so it cannot break out of the quoted JavaScript string
        val escaped = value.replace("\\", "\\\\").replace("'", "\\'")
        script = "$emailFieldScript='$escaped';document.getElementById('user-email').focus();"
    }

    fun handleRedirect(view: WebView, url: String): Boolean {
        this.logMessage(url)
        // Only URLs starting with the configured redirect URI are consumed by returning true. Any
        // other URL returns false, so the WebView loads it.
        if (url.startsWith(configurations.getRedirectUri())) {
            val uri = Uri.parse(url)
            val code = uri.getQueryParameter("code")
            if (code != null) {
                postAuthCode(code)
            } else {
                // Without a code, authCode is left untouched and the error_description is shown,
                // or a fallback text when that is absent.
                val error = uri.getQueryParameter("error_description")
                Snackbar
                    .make(view, error ?: "Unknown error", 0)
                    .show()
            }
            return true
        }
        return false
    }
}
