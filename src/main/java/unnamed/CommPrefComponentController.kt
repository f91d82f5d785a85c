/*
 * Loads the current patient's communication preferences and saves edited ones through two
 * asynchronous commands that share the loaded field. Call fetchPreferences before savePreferences
 * so that a save sends back the object the load returned. Every outcome, including an error,
 * reaches the listener as a success flag.
 */
package unnamed

import com.belbemex.core.communication.ApiTask
import com.belbemex.core.models.components.CommPrefComponentModel
import com.belbemex.core.views.components.communicationpreferences.UICommPrefComponent

/**
 * The communication preferences component: loads the current patient's preferences from the
 * portal (CommunicationPreferences/GetPatientPreferences) as path objects, and saves path objects
 * back (SavePatientPreferences). Results reach the Listener on the main thread.
 */
class CommPrefComponentController : DataComponentView<CommPrefComponentModel, UICommPrefComponent>() {

    /**
     * Both methods have empty default bodies, so an implementer overrides only the result it
     * needs.
     */
    interface Listener {
        fun onPreferencesLoaded(success: Boolean, newResponse: CommPrefComponentModel.PreferencePathObjects?) {}

        fun onSaveResult(success: Boolean) {}
    }

    /** The preferences last loaded; a save keeps their meta data and type. */
    private var loaded: CommPrefComponentModel.PatientPreferences? = null

    /**
     * Null when no patient is current, and the request is then sent with null contexts.
     */
    private fun currentContexts() = ServiceLocator.getInstance().currentPatient?.patientContexts

    fun fetchPreferences(listener: Listener) {
        val request = GetPatientPreferencesRequest().apply { patientContexts = currentContexts() }
        GetPatientPreferencesCommand(request).callAsync(activity, object : ApiTask.ResultCallback<CommPrefComponentModel?>() {
            override fun onSuccess(result: CommPrefComponentModel?) {
                val preferences = result?.getPatientPreferences()
                // This is stored even when null, so a failed load makes the next save start from a
                // new PatientPreferences.
                loaded = preferences
                val pathObjects = preferences?.preferences?.let { model.getPreferencePathObjects(it) }
                // Success needs preferences in the result and isSuccessful not false, so a null
                // isSuccessful counts as success. pathObjects can still be null when the
                // preferences list is missing.
                listener.onPreferencesLoaded(result?.isSuccessful() != false && preferences != null, pathObjects)
            }

            override fun handleError(errorCode: Int, message: String?, nested: Exception?): Boolean {
                listener.onPreferencesLoaded(false, null)
                return true
            }
        })
    }

    fun savePreferences(preferences: CommPrefComponentModel.PreferencePathObjects, listener: Listener) {
        val request = SavePatientPreferencesRequest().apply {
            patientContexts = currentContexts()
            // also edits the loaded object in place, so after this line loaded holds the
            // preferences being sent, whatever the outcome of the save.
            patientPreferences = (loaded ?: CommPrefComponentModel.PatientPreferences()).also {
                it.preferences = model.getPreferenceFlatMaps(preferences)
            }
        }
        SavePatientPreferencesCommand(request).callAsync(activity, object : ApiTask.ResultCallback<CommPrefComponentModel?>() {
            override fun onSuccess(result: CommPrefComponentModel?) {
                listener.onSaveResult(result != null && result.isSuccessful() != false)
            }

            override fun handleError(errorCode: Int, message: String?, nested: Exception?): Boolean {
                listener.onSaveResult(false)
                return true
            }
        })
    }
}
