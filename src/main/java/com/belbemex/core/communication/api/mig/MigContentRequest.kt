/*
 * Asks for one content item, named by contentTypeIdentifier, for a patient context over a given
 * Mig connection.
 */
package com.belbemex.core.communication.api.mig

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.models.patient.PatientContexts

@Keep
class MigContentRequest(
    @JsonProperty("CurrentSiteCode")
    var currentSiteCode: String?,
    @JsonProperty("MigConnection")
    var migConnection: MigConnectionInformation,
    @JsonProperty("PatientContext")
    var patientContext: PatientContexts,
    @JsonProperty("ContentTypeIdentifier")
    var contentTypeIdentifier: String
)
