package com.belbemex.core.communication.api.mig

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class MigContentResponse {
    /**
     * Stays null when HtmlContent is missing from the response.
     */
    @JsonProperty("HtmlContent")
    var htmlContent: String? = null
}
