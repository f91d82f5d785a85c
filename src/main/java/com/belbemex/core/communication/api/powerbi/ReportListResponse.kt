/*
 * Receives the GetReportList reply: an error message and a list of Report entries, both null until
 * Jackson sets them.
 */
package com.belbemex.core.communication.api.powerbi

import com.fasterxml.jackson.annotation.JsonProperty

class ReportListResponse {

    @JsonProperty("ErrorMessage")
    var errorMessage: String? = null

    @JsonProperty("Reports")
    var reports: List<Report>? = null
}
