/*
 * Holds the report settings sent to the server as part of a request; Jackson writes each
 * constructor value under the capitalized key named in its annotation.
 */
package com.belbemex.core.communication.api.powerbi

import com.fasterxml.jackson.annotation.JsonProperty

class BIConfig(
        @field:JsonProperty("ClientId")
        var clientId: String,

        @field:JsonProperty("ReportId")
        var reportId: String,

        @field:JsonProperty("Username")
        var username: String,

        @field:JsonProperty("Password")
        var password: String,

        @field:JsonProperty("AuthorityUrl")
        var authorityUrl: String,

        @field:JsonProperty("ResourceUrl")
        var resourceUrl: String,

        @field:JsonProperty("ApiUrl")
        var apiUrl: String,

        @field:JsonProperty("StratusBaseUrl")
        var stratusBaseUrl: String
) {

}
