/*
 * Asks which request types are available for a patient context, sending the types the caller has
 * configured.
 */
package com.belbemex.core.communication.api.mig

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.models.components.MigRequestType
import com.belbemex.core.models.patient.PatientContexts

@Keep
class MigTypeRequest(
    @JsonProperty("CurrentSiteCode")
    var currentSiteCode: String?,
    @JsonProperty("MigConnection")
    var migConnection: MigConnectionInformation,
    @JsonProperty("PatientContext")
    var patientContext: PatientContexts,
    @JsonProperty("ConfiguredTypes")
    var configuredTypes: List<MigRequestType>
)
