/*
 * Carries the list of request types the server reports as available.
 */
package com.belbemex.core.communication.api.mig

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.models.components.MigRequestType

@Keep
class MigTypeResponse {
    @JsonProperty("AvailableTypes")
    var availableTypes: List<MigRequestType>? = null
        /**
         * Callers cannot assign it, and it stays null unless deserialization fills it.
         */
        private set
}
