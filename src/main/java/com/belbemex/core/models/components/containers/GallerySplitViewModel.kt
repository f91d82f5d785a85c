/*
 * Extends the split-view settings with tile sizing, paging, ordering and a selected-item border
 * colour. Its new-document types come from its linked hub schemas, not from JSON. The class-level
 * JsonIgnoreProperties drops incoming NewDocTypes, and each read builds a fresh list from
 * linkedHubSchemas.
 */
package com.belbemex.core.models.components.containers

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.models.base.ComponentData

@JsonIgnoreProperties("NewDocTypes")
class GallerySplitViewModel : BaseSplitViewModel {
    class LinkedHubSchema {
        @JsonProperty("HubSchemaId")
        var hubSchemaId: String = ""

        @JsonProperty("DisplayText")
        var displayText: String = ""
    }

    @JsonProperty("LeftSideCollapsed")
    var leftSideCollapsed: Boolean = false

    @JsonProperty("NewDocTypes")
    override var newDocTypes: List<NewDocTypes>? = null
        get() {
            // Maps each schema to a NewDocTypes with the same display text and id. For example,
            // two linked schemas give two entries, and an empty schema list gives an empty list,
            // never null.
            return linkedHubSchemas
                .map { docType ->
                    NewDocTypes().apply {
                        this.displayText = docType.displayText
                        this.hubSchemaId = docType.hubSchemaId
                    }
                }.toMutableList()
        }
        set(value) {
            // Stores the value, but the getter above never reads it.
            field = value
        }

    @JsonProperty("LinkedHubSchemas")
    var linkedHubSchemas: List<LinkedHubSchema> = emptyList()

    @JsonProperty("TileWidth")
    var tileWidth: Int = 1

    @JsonProperty("TileHeight")
    var tileHeight: Int = 1

    @JsonProperty("NumberPerPage")
    var numberPerPage: Int = 10

    /**
     * Named orderBy but bound to OrderByProperty. Unlike GalleryLayoutContainerModel, it does not
     * rewrite "Last Updated".
     */
    @JsonProperty("OrderByProperty")
    var orderBy: String = "Created"

    @JsonProperty("OrderByOperation")
    var orderByOperation: String = "Ascending"

    @JsonProperty("SelectedItemBorderColour")
    var selectedItemBorderColour: String = "#FFFFFF"

    constructor() : super()

    protected constructor(componentData: ComponentData) : super(componentData)
}
