/*
 * Jackson-mapped patient details and patient contexts for a portal code request. Every property is
 * a nullable var that defaults to null, so callers set only the fields they have.
 */
package com.belbemex.core.communication.api.portal

import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.models.patient.PatientContexts

class PatientCodeRequest {
    @JsonProperty("EmailAddress")
    var emailAddress: String? = null

    @JsonProperty("Forename")
    var forename: String? = null

    @JsonProperty("MobileNumber")
    var mobileNumber: String? = null

    @JsonProperty("PatientContexts")
    var patientContexts: PatientContexts? = null

    @JsonProperty("Surname")
    var surname: String? = null

    @JsonProperty("Title")
    var title: String? = null
}
