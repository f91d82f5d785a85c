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
     * Any?.toString() turns a null reference into the text "null", so this is never null despite
     * its type.
     */
    val content: String?
        get() = reference.toString()
}
