/*
 * API task that posts a SavePatientPreferencesRequest to
 * CommunicationPreferences/SavePatientPreferences and returns the reply read as
 * CommPrefComponentModel.
 */
package unnamed

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask
import com.belbemex.core.models.components.CommPrefComponentModel

/**
 * Because the request extends GetPatientPreferencesRequest, the posted body carries the patient
 * contexts alongside the preferences, and the broker receives apiControl unchanged.
 */
class SavePatientPreferencesCommand(patientPreferenceRequest: SavePatientPreferencesRequest) : ParameterApiTask<SavePatientPreferencesRequest, CommPrefComponentModel?>(
    patientPreferenceRequest
) {
    override fun call(
        broker: CommsBroker,
        patientPreferenceRequest: SavePatientPreferencesRequest,
        apiControl: ApiControl<CommPrefComponentModel?>
    ): CommPrefComponentModel? {
        return broker.postByPathAsync(
            "CommunicationPreferences",
            "SavePatientPreferences",
            patientPreferenceRequest,
            CommPrefComponentModel::class.java,
            apiControl
        )
    }
}
