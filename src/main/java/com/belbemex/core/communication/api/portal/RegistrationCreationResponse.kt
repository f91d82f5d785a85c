/*
 * Result of a portal registration call, filled in by Jackson from the reply.
 */
package com.belbemex.core.communication.api.portal

import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.models.shared.ValidationError

class RegistrationCreationResponse {
    @JsonProperty("Errors")
    var errors: List<String>? = null

    /**
     * Defaults to false, so a reply without IsSuccessful reads as a failure.
     */
    @JsonProperty("IsSuccessful")
    var isSuccessful: Boolean = false

    @JsonProperty("ValidationErrors")
    var validationErrors: List<ValidationError>? = null

    @JsonProperty("Warnings")
    var warnings: List<String>? = null
}
