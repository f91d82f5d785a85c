/*
 * Forms the body that GetReportDetails posts, pairing the patient contexts with the report
 * configuration under the keys PatientContexts and BIReportConfig.
 */
package com.belbemex.core.communication.api.powerbi

import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.models.patient.PatientContexts

class ReportDetailsRequest(
        @field:JsonProperty("PatientContexts")
        var patientContexts: PatientContexts,

        @field:JsonProperty("BIReportConfig")
        var biReportConfig: BIConfig) {

}
