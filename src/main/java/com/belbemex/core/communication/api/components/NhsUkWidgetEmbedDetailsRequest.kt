/*
 * Carries the widget type, target view, uid, optional string options and component data that
 * GetNhsUkWidgetEmbedDetails posts, each under its PascalCase JSON name.
 */
package com.belbemex.core.communication.api.components

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.models.base.ComponentData

/**
 * Only componentData is a non-null reference, so it must be supplied, while targetView, uid and
 * additionalOptions may be null.
 */
@Keep
data class NhsUkWidgetEmbedDetailsRequest(
    @JsonProperty("WidgetType") val widgetType: Int,
    @JsonProperty("TargetView") val targetView: String?,
    @JsonProperty("Uid") val uid: String?,
    @JsonProperty("AdditionalOptions") val additionalOptions: Map<String, String>?,
    @JsonProperty("ComponentData") val componentData: ComponentData
)
