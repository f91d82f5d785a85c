/*
 * Holds optional text, background and highlight colour values as nullable ints.
 */
package com.belbemex.core.ui.filter

class FilterColours(
    val textColour: Int?,
    val backgroundColour: Int?,
    val highlightColour: Int?
)
