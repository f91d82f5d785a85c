/*
 * Maps a gallery layout container's JSON onto a ComponentData subclass: colours, margins, ordering
 * and a list of linked hubs, each sized in layout units. Jackson fills every field by its
 * annotated key. The only logic is in the orderByProperty getter.
 */
package com.belbemex.core.models.components.containers

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.models.base.ComponentData

class GalleryLayoutContainerModel : ComponentData {
    /**
     * Jackson skips HubName in each entry, so only the id and the size are kept.
     */
    @JsonIgnoreProperties("HubName")
    class LinkedHubSchema {
        @JsonProperty("HubId")
        var hubId: String = ""

        @JsonProperty("LayoutWidth")
        var layoutWidth: Int = 1

        @JsonProperty("LayoutHeight")
        var layoutHeight: Int = 1
    }

    @JsonProperty("BackgroundColour")
    var backgroundColour: String? = null

    /**
     * Unlike backgroundColour, the border colour has a non-null default.
     */
    @JsonProperty("BorderColour")
    var borderColour: String? = "#000000"

    @JsonProperty("BorderWeight")
    var borderWeight: Int = 0

    @JsonProperty("Centralise")
    var centralise: Boolean = false

    @JsonProperty("InheritWidth")
    var inheritWidth: Boolean = false

    @JsonProperty("MaxDocumentInstances")
    var maxDocumentInstances: Int = 0

    @JsonProperty("BottomMargin")
    var bottomMargin: Int = 0

    @JsonProperty("RowMargin")
    var rowMargin: Int = 0

    @JsonProperty("TopMargin")
    var topMargin: Int = 0

    @JsonProperty("OverriddenTileEvenBgColour")
    var overriddenTileEvenBgColour: String? = null

    @JsonProperty("OverriddenTileOddBgColour")
    var overriddenTileOddBgColour: String? = null

    @JsonProperty("LinkedHubSchemas")
    var linkedHubSchemas: List<LinkedHubSchema> = emptyList()

    @JsonProperty("OrderByProperty")
    var orderByProperty: String = "Created"
        get() {
            // Converts the spaced label to the key form. A stored "Last Updated" reads back as
            // "LastUpdated", while "Created" or any other value passes through unchanged. The
            // backing field keeps the raw value.
            return if (field == "Last Updated") "LastUpdated" else field
        }

    @JsonProperty("OrderByOperation")
    var orderByOperation: String = "Ascending"

    constructor() : super()

    protected constructor(componentData: ComponentData) : super(componentData)
}
