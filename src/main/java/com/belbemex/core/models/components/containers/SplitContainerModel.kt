/*
 * Maps a split container's JSON on top of the shared split-view fields. It covers colours, display
 * pattern, selection keys with per-row styling, font settings and sort/filter options. Keys listed
 * in the class annotation are dropped on read. SelectionKeyRows arrives as a JSON string inside
 * the payload, and the JsonSetter parses it into row objects.
 */
package com.belbemex.core.models.components.containers

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSetter
import com.belbemex.core.helpers.JsonUtils
import com.belbemex.core.models.base.ComponentData

@JsonIgnoreProperties(
    "OrderByType",
    "OrderByProperty",
    "OrderByPropertyValue",
    "DetailsWidth",
    "ListVisibility",
    "LinkedHeaderId",
    "AnchorHeader"
)
class SplitContainerModel : BaseSplitViewModel {

    @JsonProperty("BackgroundColour")
    var backgroundColour: String? = null

    @JsonProperty("DisplayPattern")
    var displayPattern: Int = 0

    @JsonProperty("CardColour")
    var cardColour: String? = null

    @JsonProperty("SelectedStateBackgroundColour")
    var selectedStateBackgroundColour: String? = null

    @JsonProperty("SelectedStateTextColour")
    var selectedStateTextColour: String? = null

    @JsonProperty("SelectionKeys")
    var selectionKeys: String? = null

    @JsonProperty("SelectionKeyRows")
    var selectionKeyRows: List<SelectionKeyRow>? = null

    @JsonProperty("SelectionKeyRowsEnabled")
    var selectionKeyRowsEnabled: Boolean = false

    /**
     * Jackson routes SelectionKeyRows here instead of binding a list directly. The incoming value
     * must therefore be a string holding a JSON array, which JsonUtils.fromJsonList turns into
     * SelectionKeyRow objects.
     */
    @JsonSetter("SelectionKeyRows")
    fun setSelectionKeyRows(json: String) {
        selectionKeyRows = JsonUtils.fromJsonList(json, SelectionKeyRow::class.java)
    }

    @JsonProperty("SizeOfFont")
    var sizeOfFont: Int? = null

    @JsonProperty("FontWeightValue")
    var fontWeightValue: Int? = null

    @JsonProperty("IsItalic")
    var isItalic: Boolean? = null

    @JsonProperty("TextColour")
    var textColour: String? = null

    /**
     * Sort/filter stays on unless the payload sets EnableSortFilter to false.
     */
    @JsonProperty("EnableSortFilter")
    var enableSortFilter: Boolean = true

    @JsonProperty("SortFilterSource")
    var sortFilterSource: String? = null

    @JsonProperty("SortFilterHighlightColour")
    var sortFilterHighlightColour: String? = null

    constructor() : super()

    protected constructor(componentData: ComponentData) : super(componentData)
}
