/*
 * Request body whose patient contexts Jackson writes under the key PatientContexts.
 */
package unnamed

import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.models.patient.PatientContexts

open class GetPatientPreferencesRequest {
    @JsonProperty("PatientContexts")
    var patientContexts: PatientContexts? = null
}
