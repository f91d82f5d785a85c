/*
 * Adds PatientPreferences to the inherited PatientContexts, so both keys appear in the serialized
 * body.
 */
package unnamed

import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.models.components.CommPrefComponentModel

open class SavePatientPreferencesRequest : GetPatientPreferencesRequest() {
    @JsonProperty("PatientPreferences")
    var patientPreferences: CommPrefComponentModel.PatientPreferences? = null
}
