/*
 * Holds the HTML snippet from the widget embed response and skips the AdditionalOptions,
 * TargetView, Uid and WidgetType properties if the JSON carries them.
 */
package com.belbemex.core.communication.api.components

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
@JsonIgnoreProperties(
    "AdditionalOptions",
    "TargetView",
    "Uid",
    "WidgetType"
)
data class NhsUkWidgetEmbedDetails(@JsonProperty("HtmlSnippet") val htmlSnippet: String?)
