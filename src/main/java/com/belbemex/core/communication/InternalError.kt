package com.belbemex.core.communication

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
data class InternalError(
        @JsonProperty("Message")
        val message: String?,
        @JsonProperty("Reference")
        val reference: String?) {

    /**
     * The reference as sent by the server, or null when the error body has none.
     */
    val content: String?
        get() = reference
}
