/*
 * Exchanges an authorization code for a proxy token on the IO dispatcher, then publishes either
 * the token or the failure on the main thread. Set nhsAuthProvider and configurations before
 * calling requestToken. Both are lateinit and are read inside the coroutine, so if either is
 * unset, the exception is delivered through errors.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import com.belbemex.core.communication.api.security.RequestProxyToken
import com.belbemex.core.models.authentication.AuthenticationProvider
import com.belbemex.corex.helpers.SingleEventLiveData
import com.belbemex.patientportal.models.OAuth2Configurations
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NhsTokenViewModel : ScopedViewModel() {
    lateinit var nhsAuthProvider: AuthenticationProvider
    lateinit var configurations: OAuth2Configurations
    val tokenData = MutableLiveData<String>()

    val errors = SingleEventLiveData<Exception>()

    fun requestToken(code: String) {
        launch(Dispatchers.IO) {
            try {
                val task = RequestProxyToken(RequestProxyToken.AuthenticationRequest().apply {
                    providerId = nhsAuthProvider.id
                    username = "NHS|" + configurations.userIdentifier
                    password = code
                }).apply {
                    apiControl.notifyOnUi = false
                    apiControl.logRequests = true
                }
                val response = task.awaitTask(true)
                withContext(Dispatchers.Main) {
                    // A null response or null token throws here, inside the Main context, so the
                    // catch below sends that failure to errors as well.
                    tokenData.setValue(response?.token ?: throw Exception("Unable to get token"))
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main){
                    errors.setValue(e)
                }
            }

        }
    }
}
