/*
 * Drives a patient registration screen by fetching the patient's pending connect request and
 * turning it into one of three RegistrationState values that observers read from
 * registrationState. The patient property has to be assigned before any public method runs,
 * because every network call reads patient.patientContexts. submitRegistration first checks the
 * form synchronously, posting a message or null to each field's error LiveData, and only then
 * sends a verified registration request. Network work runs inside withContext(Dispatchers.IO), and
 * LiveData is updated only after that block returns. createRegistration and savePatientDetails
 * call other portal endpoints and report failure through the shared registrationError.
 */
package unnamed

import com.belbemex.corex.helpers.logException
import com.belbemex.corex.helpers.logMessage
import androidx.lifecycle.MutableLiveData
import com.belbemex.core.communication.api.portal.CreateVerifiedRegistration
import com.belbemex.core.communication.api.portal.CreateVerifiedRegistrationRequest
import com.belbemex.core.communication.api.portal.GetRegistration
import com.belbemex.core.communication.api.portal.GetRegistrationViewData
import com.belbemex.core.communication.api.portal.PendingConnectRequest
import com.belbemex.core.communication.api.portal.RegeneratePairingCode
import com.belbemex.core.communication.api.portal.RegistrationCreationResponse
import com.belbemex.core.communication.api.portal.RemoveRegistration
import com.belbemex.core.models.components.CommPrefComponentSettingsModel
import com.belbemex.core.models.patient.PatientSearchResult
import com.belbemex.corex.helpers.SingleEventLiveData
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PatientRegistrationViewModel : ScopedViewModel() {
    /**
     * Being lateinit, reading this before it is assigned throws; every read is inside a try block,
     * so that failure is logged or reported rather than crashing the coroutine.
     */
    lateinit var patient: PatientSearchResult
    /**
     * Only loadRegistrationViewData assigns this, so it stays null until that fetch succeeds, and
     * a null result is stored as null.
     */
    var registrationViewData: GetRegistrationViewData.RegistrationViewData? = null
        private set

    /**
     * Holds null until the first successful load, so observers must handle a null state.
     */
    val registrationState = MutableLiveData<RegistrationState?>()
    /**
     * Each field error below receives either a message or null on every validation pass, so a
     * field that now passes has its old message cleared.
     */
    val patientDetailsErrorLiveData = SingleEventLiveData<String?>()
    val identificationMethodError = SingleEventLiveData<String?>()
    val identityProofError = SingleEventLiveData<String?>()
    val documentIdError = SingleEventLiveData<String?>()
    val clinicalUserNameError = SingleEventLiveData<String?>()
    val clinicalUserRoleError = SingleEventLiveData<String?>()
    val likenessError = SingleEventLiveData<String?>()
    val phoneNumberError = SingleEventLiveData<String?>()
    val phoneNumberMismatchError = SingleEventLiveData<String?>()
    val emailError = SingleEventLiveData<String?>()
    val emailMismatchError = SingleEventLiveData<String?>()
    val disclaimerError = SingleEventLiveData<String?>()
    /**
     * Shared by createRegistration, submitRegistration and savePatientDetails; submitRegistration
     * may post null here when a request fails without returning any errors.
     */
    val registrationError = SingleEventLiveData<String?>()
    /**
     * Only ever set to true, by createRegistration, when no error message was collected.
     */
    val registrationSucceeded = SingleEventLiveData<Boolean?>()
    val settingEnabled = MutableLiveData<Boolean>()

    /**
     * The result of the last GetRegistration call, or null if that call returned nothing.
     */
    var pendingConnectRequest: PendingConnectRequest? = null

    /**
     * Chooses the screen state: a live request with no account type means CodeSent, a live request
     * with an account type means AccountLinked, and a missing or deleted request loads the
     * registration form and communication preferences.
     */
    fun loadPendingConnectRequest() {
        launch {
            try {
                pendingConnectRequest = withContext(Dispatchers.IO) { GetRegistration(patient.patientContexts).call() }
                // A null deleted flag counts as not deleted, so only an explicit true sends the
                // flow back to the form.
                if (pendingConnectRequest != null && pendingConnectRequest!!.deleted != true) {
                    if (pendingConnectRequest!!.accountType == null) {
                        postCodeSent()
                    } else {
                        postAccountLinked()
                    }
                } else {
                    // Both calls suspend, so the form data is loaded before the preference is
                    // read, and a failure in the first does not stop the second.
                    loadRegistrationViewData()
                    loadCommPref()
                }
            } catch (e: Exception) {
                // Failures are only logged, and registrationState keeps its previous value.
                this.logException(e)
            }
        }
    }

    private suspend fun loadCommPref() {
        try {
            // A null model, or an exception that is caught below, leaves the setting enabled by
            // default or unchanged.
            val commPrefModel = withContext(Dispatchers.IO) { CommPrefSettingsCommand().call() } as CommPrefComponentSettingsModel?
            settingEnabled.value = commPrefModel?.isSettingEnabled ?: true
        } catch (e: Exception) {
            this.logException(e)
        }
    }

    private fun postCodeSent() {
        registrationState.value = RegistrationState.CodeSent
    }

    private fun postAccountLinked() {
        registrationState.value = RegistrationState.AccountLinked
    }

    private suspend fun loadRegistrationViewData() {
        try {
            // The state moves to Registration only after this assignment succeeds; a failed fetch
            // or a failed cast skips it.
            registrationViewData = withContext(Dispatchers.IO) { GetRegistrationViewData().call() } as GetRegistrationViewData.RegistrationViewData?
            registrationState.value = RegistrationState.Registration
        } catch (e: Exception) {
            this.logException(e)
        }
    }

    /**
     * Asks the portal for a new pairing code and publishes either an error message or a success
     * event.
     */
    fun createRegistration() {
        launch {
            var errorMessage: String? = null
            try {
                val response = withContext(Dispatchers.IO) { RegeneratePairingCode(patient.patientContexts).call() }
                // A null response is treated as success; only a non-null response that reports
                // failure collects its errors.
                if (response != null && !response.isSuccessful) {
                    errorMessage = response.errors?.toString()
                }
            } catch (e: Exception) {
                errorMessage = e.message
            }
            if (errorMessage != null) {
                registrationError.value = errorMessage
            } else {
                registrationSucceeded.value = true
            }
        }
    }

    /**
     * Sends nothing unless validation passes; smsEnabled is not validated and only goes into the
     * contact preferences.
     */
    fun submitRegistration(
        patientDetailsCorrect: Boolean?,
        identificationMethodCorrect: Boolean?,
        identityProofShown: GetRegistrationViewData.IdentityProof?,
        identityProofId: String?,
        identifyingUserName: String?,
        identifyingUserRole: String?,
        proofLikenessConfirmed: Boolean?,
        phoneNumber: String?,
        confirmPhoneNumber: String?,
        email: String?,
        confirmEmail: String?,
        smsEnabled: Boolean?,
        emailEnabled: Boolean?,
        disclaimerAgreement: Boolean?
    ) {
        // Runs before any coroutine starts, so the field errors are posted right away, even when
        // the form is valid.
        val allValidationSuccessful = validateRegistrationForm(
            patientDetailsCorrect,
            identificationMethodCorrect,
            identityProofShown,
            identityProofId,
            identifyingUserName,
            identifyingUserRole,
            proofLikenessConfirmed,
            phoneNumber,
            confirmPhoneNumber,
            email,
            confirmEmail,
            emailEnabled,
            disclaimerAgreement
        )

        // Returns after logging, and the field error LiveData already show the user what is wrong.
        if (!allValidationSuccessful) {
            this.logMessage("Invalid registration")
            return
        }

        launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    // The constructor takes emailEnabled first and smsEnabled second.
                    val prefs = CreateVerifiedRegistrationRequest.ContactPreferences(emailEnabled, smsEnabled)

                    val identityCheck = CreateVerifiedRegistrationRequest.IdentityVerifier(identifyingUserName, identifyingUserRole)

                    val patientDetails = CreateVerifiedRegistrationRequest.PatientCodeRequest(
                        email,
                        patient.forename,
                        phoneNumber,
                        patient.patientContexts,
                        patient.surname,
                        patient.title
                    )

                    // verification type sent with the request: 2 when the identification method flag is set, otherwise 1
                    val identityVerificationById = if (identificationMethodCorrect == true) 2 else 1

                    val registrationRequest =
                        CreateVerifiedRegistrationRequest(prefs, identityProofShown, "", identityProofId, identityCheck, patientDetails, identityVerificationById)

                    val r: CreateVerifiedRegistration = CreateVerifiedRegistration(registrationRequest)
                    // These request flags must be set on apiControl before call() runs to have any
                    // effect on that request.
                    r.apiControl.retryEnabled = false
                    r.apiControl.showProgress = true
                    r.apiControl.logRequests = true
                    // The value of call() becomes the result of withContext, which is then cast to
                    // a nullable RegistrationCreationResponse.
                    r.call()
                } as RegistrationCreationResponse?
                if (response != null && response.isSuccessful) {
                    // On success the pending request is fetched again, so the state comes from
                    // what the server now holds.
                    loadPendingConnectRequest()
                } else {
                    val errors = response?.errors
                    if (errors != null && !errors.isEmpty()) {
                        // Several errors are joined with newlines into one message, e.g. ["a",
                        // "b"] becomes "a\nb".
                        registrationError.value = errors.joinToString("\n")
                    } else {
                        registrationError.value = null
                    }
                }
            } catch (e: TimeoutException) {
                // on timeout, reload the pending connect request instead of reporting an error
                this.logException(e)
                loadPendingConnectRequest()
            } catch (e: Exception) {
                this.logException(e)
                // Any other failure reports its exception message, which can be null.
                registrationError.value = e.message
            }
        }
    }

    /**
     * Every check runs with no early return, so the user sees all problems at once; the result is
     * true only if no check cleared the flag.
     */
    private fun validateRegistrationForm(
        patientDetailsCorrect: Boolean?,
        identificationMethodCorrect: Boolean?,
        identityProofShown: GetRegistrationViewData.IdentityProof?,
        identityProofId: String?,
        identifyingUserName: String?,
        identifyingUserRole: String?,
        proofLikenessConfirmed: Boolean?,
        phoneNumber: String?,
        confirmPhoneNumber: String?,
        email: String?,
        confirmEmail: String?,
        emailEnabled: Boolean?,
        disclaimerAgreement: Boolean?
    ): Boolean {
        var allValidationSuccessful = true
        if (patientDetailsCorrect != true) {
            allValidationSuccessful = false
            patientDetailsErrorLiveData.value = "Please confirm patient details are correct"
        } else {
            patientDetailsErrorLiveData.value = null
        }

        if (proofLikenessConfirmed != true) {
            allValidationSuccessful = false
            likenessError.value = "Please confirm that the proof of identity shown is a true likeness of the person"
        } else {
            likenessError.value = null
        }

        if (disclaimerAgreement != true) {
            allValidationSuccessful = false
            disclaimerError.value = "Please confirm patient has read and agreed to the disclaimer"
        } else {
            disclaimerError.value = null
        }

        // A null method fails here; false also triggers the proof checks below, while true skips
        // them.
        if (identificationMethodCorrect == null) {
            allValidationSuccessful = false
            identificationMethodError.value = "Please select the identification method"
        } else {
            identificationMethodError.value = null
        }

        // For example, false with no proof type and a document ID of "  " sets both
        // identityProofError and documentIdError, because isNullOrBlank treats whitespace as
        // blank.
        if (identificationMethodCorrect == false) {
            if (identityProofShown == null) {
                allValidationSuccessful = false
                identityProofError.value = "Please confirm the proof of identity the patient has shown"
            } else {
                identityProofError.value = null
            }

            if (identityProofId.isNullOrBlank()) {
                allValidationSuccessful = false
                documentIdError.value = "Please confirm the document ID of the proof of identity shown"
            } else {
                documentIdError.value = null
            }
        }

        if (identifyingUserName.isNullOrBlank()) {
            allValidationSuccessful = false
            clinicalUserNameError.value = "Please confirm the name of the clinical user registering the patient"
        } else {
            clinicalUserNameError.value = null
        }

        if (identifyingUserRole.isNullOrBlank()) {
            allValidationSuccessful = false
            clinicalUserRoleError.value = "Please confirm the role of the clinical user registering the patient"
        } else {
            clinicalUserRoleError.value = null
        }

        if (phoneNumber.isNullOrBlank()) {
            allValidationSuccessful = false
            phoneNumberError.value = "Please enter a phone number"
        } else {
            phoneNumberError.value = null
        }
        // A plain equality check, so "0123" and "0123 " do not match, while two nulls do.
        if (confirmPhoneNumber != phoneNumber) {
            allValidationSuccessful = false
            phoneNumberMismatchError.value = "Supplied phone numbers do not match"
        } else {
            phoneNumberMismatchError.value = null
        }

        // An email address is required only when email contact is enabled.
        if (emailEnabled == true && email.isNullOrBlank()) {
            allValidationSuccessful = false
            emailError.value = "Please enter a Email"
        } else {
            emailError.value = null
        }
        // The confirmation must still match even when email is disabled, so "a@b" with a null
        // confirmation fails.
        if (confirmEmail != email) {
            allValidationSuccessful = false
            emailMismatchError.value = "Supplied email addresses do not match"
        } else {
            emailMismatchError.value = null
        }
        return allValidationSuccessful
    }

    /**
     * Calls RemoveRegistration for the patient and, if it succeeds, reloads the pending request so
     * the state is worked out again.
     */
    fun savePatientDetails() {
        launch {
            var errorMessage: String? = null
            try {
                val saveInfo = withContext(Dispatchers.IO) { RemoveRegistration(patient.patientContexts).call() }
                // A response that is not successful turns its validation errors into a single
                // string for registrationError.
                if (!saveInfo.successful) {
                    errorMessage = saveInfo.validationErrors.toString()
                }
            } catch (e: Exception) {
                errorMessage = e.message
            }
            if (errorMessage != null) {
                registrationError.value = errorMessage
            } else {
                // This reload runs only when no error message was collected.
                loadPendingConnectRequest()
            }
        }
    }

    /**
     * These are the screen states that loadPendingConnectRequest and loadRegistrationViewData
     * assign.
     */
    enum class RegistrationState {
        Registration,
        CodeSent,
        AccountLinked
    }
}
