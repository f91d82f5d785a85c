/*
 * Widget model with an id, a numeric type, a target view and an options string decoded on demand;
 * SourceUrl is skipped.
 */
package com.belbemex.core.models.components

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.helpers.JsonUtils
import com.belbemex.core.models.base.ComponentData

@JsonIgnoreProperties("SourceUrl")
class NhsWidgetModel : ComponentData {
    constructor()
    constructor(componentData: ComponentData) : super(componentData)

    @JsonProperty("Uid")
    var uid: String? = null

    @JsonProperty("WidgetType")
    var widgetType: Int? = null

    @JsonProperty("AdditionalOptions")
    var additionalOptions: String? = null

    /**
     * Decodes additionalOptions again on each call and returns an empty map when decoding yields
     * null; changes to the returned map are not written back to additionalOptions.
     */
    @JsonIgnore
    fun getAdditionalOptionsMap(): MutableMap<String, String> {
        val map = JsonUtils.fromJsonMap(additionalOptions)
        if (map == null) {
            return HashMap()
        } else {
            return map
        }
    }

    @JsonProperty("TargetView")
    var targetView: String? = null
}
