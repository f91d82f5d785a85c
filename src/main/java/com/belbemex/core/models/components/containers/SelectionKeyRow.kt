/*
 * One styled row of selection keys, filled in by Jackson. The setters are private, so other code
 * can only read the values.
 */
package com.belbemex.core.models.components.containers

import com.fasterxml.jackson.annotation.JsonProperty

class SelectionKeyRow {

    @JsonProperty("FontWeightValue")
    var fontWeightValue: Int? = null
        private set

    /**
     * An Int here, while SplitContainerModel keeps isItalic as a Boolean.
     */
    @JsonProperty("IsItalic")
    var isItalic: Int? = null
        private set

    @JsonProperty("RowSelectionKeys")
    var rowSelectionKeys: String? = null
        private set

    @JsonProperty("SizeOfFont")
    var sizeOfFont: Int? = null
        private set

    @JsonProperty("TextColour")
    var textColour: String? = null
        private set
}
