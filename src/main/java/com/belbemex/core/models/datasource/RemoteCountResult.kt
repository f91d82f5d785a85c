/*
 * Jackson-bound count result whose three fields are nullable and stay null when their JSON key is
 * missing.
 */
package com.belbemex.core.models.datasource

import com.fasterxml.jackson.annotation.JsonProperty

open class RemoteCountResult {
    @JsonProperty("Count")
    var count: Int? = null

    @JsonProperty("ErrorMessage")
    var errorMessage: String? = null

    @JsonProperty("LocalCollection")
    var localCollection: String? = null
}
