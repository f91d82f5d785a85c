/*
 * API task that sends a GetPatientPreferencesRequest to the CommunicationPreferences path
 * GetPatientPreferences and returns the reply read as CommPrefComponentModel, the same reply type
 * the save command uses.
 */
package unnamed

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask
import com.belbemex.core.models.components.CommPrefComponentModel

class GetPatientPreferencesCommand(patientPreferenceRequest: GetPatientPreferencesRequest) : ParameterApiTask<GetPatientPreferencesRequest, CommPrefComponentModel?>(patientPreferenceRequest) {
    override fun call(broker: CommsBroker, patientPreferenceRequest: GetPatientPreferencesRequest, apiControl: ApiControl<CommPrefComponentModel?>): CommPrefComponentModel? {
        return broker.postByPathAsync("CommunicationPreferences", "GetPatientPreferences", patientPreferenceRequest, CommPrefComponentModel::class.java, apiControl)
    }
}
