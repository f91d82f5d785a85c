package com.belbemex.core.models.components.containers

/**
 * Bundles split-container text, font and highlight styling, with colours held as nullable Ints
 * rather than strings.
 */
class SplitContainerStyling(
    var textColour: Int?,
    var backgroundColour: Int?,
    var sizeOfFont: Int?,
    var fontWeightValue: Int?,
    var isItalic: Boolean?,
    var sortFilterHighlightColour: Int?
)
