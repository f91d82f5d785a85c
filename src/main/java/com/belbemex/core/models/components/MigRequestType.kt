/*
 * Name and URN pair; @Keep stops code shrinking from stripping this reflection-built class.
 */
package com.belbemex.core.models.components

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class MigRequestType {
    @JsonProperty("Name")
    var name: String = ""

    @JsonProperty("Urn")
    var urn: String = ""
}
