/*
 * Handles failed API calls whose cause is an HTTP 401 by renewing the authorization instead of
 * reporting the error. handleError asks tryReauthenticate first and uses the base handler only
 * when that returns false. A renewal blanks the current user's authorization string and fetches a
 * proxy token. retryCall then hands that token to the broker and the call, once right away and
 * again after a sign-out started on the UI thread completes.
 */
package unnamed

import com.belbemex.core.communication.ApiCall
import com.belbemex.core.communication.ApiCallErrorHandler
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.HttpErrorException
import com.belbemex.core.configuration.CoreApplication
import com.belbemex.patientportal.helpers.PatientLoginHelper
import java.net.HttpURLConnection

/**
 * A custom error handler that can handle certain sign in related errors and attempt to handle them
 * silently behind the scenes
 */
internal class AuthRetryHandler: ApiCallErrorHandler() {

    private fun <Result> tryReauthenticate(broker: CommsBroker, apiCall: ApiCall<Result>, exception: Exception): Boolean {

        val cause = exception.cause
        // Only the exception's cause is checked, so an HttpErrorException passed in directly with
        // no wrapping cause returns false.
        return if (cause is HttpErrorException) {

            if (cause.errorCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                false
            } else {
                // Without a stored composite id or a current activity there is nothing to renew
                // with, so the error falls through to the base handler.
                val compositeId = PatientLoginHelper.getCompositeId()?.value ?: return false

                val activity = CoreApplication.getCurrentActivity() ?: return false

                // A 401 from either sign-in endpoint is passed on rather than answered with
                // another token request.
                if (apiCall.requestUri.contains("GetAuthenticationProvidersForNetworkId")) {
                    return false
                }

                if (apiCall.requestUri.contains("RequestToken")) {
                    return false
                }

                activity.currentUserApi.setAuthorizationString("")

                val proxyToken = PatientLoginHelper.fetchProxyToken(activity, "portal", compositeId, "PORTAL")
                // The retry that follows at once carries the new token.
                retryCall(proxyToken, broker, apiCall)

                // The session is opened again by the sign-out task, which starts on the main thread.
                activity.runOnUiThread {
                    PatientLoginHelper.signOutAsync(activity, proxyToken) {
                        retryCall(proxyToken, broker, apiCall)
                    }
                }

                true
            }
        } else {
            false
        }
    }

    /**
     * This does not resend the request; it hands the token to the broker and stores it on the
     * call's properties, which are skipped when null.
     */
    private fun <Result> retryCall(authorizationString: String, broker: CommsBroker, apiCall: ApiCall<Result>) {
        PatientLoginHelper.notifyBroker(authorizationString, broker)

        apiCall.properties?.authorizationString = authorizationString
    }

    override fun <Result> handleError(broker: CommsBroker, apiCall: ApiCall<Result>, e: Exception, allowRetry: Boolean): Boolean {
        if (tryReauthenticate(broker, apiCall, e)) {
            return true
        }

        return super.handleError(broker, apiCall, e, allowRetry)
    }
}
