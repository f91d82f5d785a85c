/*
 * Drives a multi-step pairing flow. Entered codes are verified first, and only valid ones are
 * stored while the step moves to 1. startPairing then sends the stored codes with the date of
 * birth and last name as a pairing request. Network work runs on Dispatchers.IO, and outcomes
 * reach observers through the validationResult, pairingResult and pairingStep LiveData. reset
 * clears the inputs and results but leaves pairingStep as it is.
 */
package unnamed

import com.belbemex.corex.helpers.logException
import androidx.lifecycle.MutableLiveData
import com.belbemex.core.communication.api.portal.PairingClaims
import com.belbemex.core.communication.api.portal.PortalPair
import com.belbemex.core.communication.api.portal.VerifyPairingCode
import com.belbemex.core.models.shared.SaveInfo
import com.belbemex.core.configuration.CoreApplication
import com.belbemex.core.security.AuthSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PairingViewModel : ScopedViewModel() {

    /**
     * Starts at -2. submitCodes sets it to 1, a standalone session with a signed-in user sets it
     * to 2, and resetPairingStep sets it to 0.
     */
    val pairingStep = MutableLiveData<Int>().apply {
        value = -2
    }
    var dateOfBirth: PairingClaims.DateOfBirth? = null
    var lastName: String? = null
    var codes: List<String>? = null
    val validationResult = MutableLiveData<AuthResult?>()
    val pairingResult = MutableLiveData<PairingState?>()

    fun reset() {
        validationResult.value = null
        pairingResult.value = null
        codes = null
        dateOfBirth = null
        lastName = null
    }

    fun submitCodes(codes: List<String>) = launch {
        if (validateCodes(codes)) {
            this@PairingViewModel.codes = codes
            pairingStep.value = 1
        }
    }

    fun startPairing(birth: PairingClaims.DateOfBirth?, lastName: String?) = launch {
        dateOfBirth = birth
        this@PairingViewModel.lastName = lastName
        submitPairing()
    }

    fun resetPairingStep() {
        pairingStep.value = 0
    }

    private fun joinStoredCodes(): String? {
        return joinCodes(codes)
    }

    private fun joinCodes(list: List<String>?): String? {
        // Concatenates the entries with no separator, so ["12","34"] gives "1234". reduce throws
        // on an empty list.
        return list?.reduce { acc, s -> acc + s }
    }


    private suspend fun validateCodes(list: List<String>?): Boolean {
        val pairingCode = joinCodes(list)
        // A missing or blank code sets Authenticated and returns false without making a network
        // call.
        if (pairingCode.isNullOrBlank()) {
            validationResult.value = AuthResult.Authenticated
            return false
        }
        val valid = try {
            withContext(Dispatchers.IO) {
                val request = VerifyPairingCode(pairingCode)
                request.awaitTask() as Boolean
            }
        } catch (e: Exception) {
            this.logException(e)
            // Any error during verification is logged and treated as an invalid code.
            false
        }
        return if (valid) {
            // Return null so as not to raise the event
            validationResult.value = null
            true
        } else {
            validationResult.value = AuthResult.Failed()
            false
        }
    }

    private suspend fun submitPairing() {

        val response = try {
            val value = withContext(Dispatchers.IO) {
                val request = PortalPair(PairingClaims(
                    pairingCode = joinStoredCodes(),
                    dateOfBirth = dateOfBirth,
                    postcode = lastName
                ))
                request.awaitTask() as SaveInfo?
            }
            value
        } catch (e: Exception) {
            this.logException(e)
            // On a request error the failure is only logged, and pairingResult is left unchanged,
            // so observers receive no event.
            return
        }

        // A null response, or one whose successful flag equals false, is reported as Failed.
        if (response == null || response.successful == false) {
            pairingResult.value = PairingState.Failed()
        } else {
            try {
                val isStandalone = withContext(Dispatchers.IO) {
                    CoreApplication.getInstance().isStandalone()
                }
                // In standalone mode with a signed-in user, the flow moves to step 2 and clears
                // the result instead of reporting success.
                if (isStandalone && AuthSession.instance.currentUserId != null) {
                    pairingResult.value = null
                    pairingStep.value = 2
                } else {
                    pairingResult.value = PairingState.Succeeded
                }
            } catch (e: Exception) {
                this.logException(e)
                return
            }
        }
    }

    companion object
}
