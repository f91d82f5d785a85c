/*
 * Receives the GetReportDetails reply: embed token and URL, a row-level security flag, an id, the
 * token lifetime in minutes and an error message; every field starts null.
 */
package com.belbemex.core.communication.api.powerbi

import com.fasterxml.jackson.annotation.JsonProperty

class ReportDetailsResponse() {

    @JsonProperty("EmbedToken")
    var embedToken: EmbedToken? = null

    @JsonProperty("EmbedUrl")
    var embedUrl: String? = null

    @JsonProperty("EnableRLS")
    var enableRLS: Boolean? = null

    @JsonProperty("ErrorMessage")
    var errorMessage: String? = null

    @JsonProperty("Id")
    var id: String? = null

    @JsonProperty("MinutesToExpiration")
    var minutesToExpiration: Int? = null
}
