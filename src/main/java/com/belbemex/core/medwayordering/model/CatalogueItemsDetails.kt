/*
 * Describes one catalogue entry as read from JSON: its discipline, group name and sequence, id,
 * name and flags. Every field is nullable and starts as null, so a missing key leaves a gap that
 * callers must check.
 */
package com.belbemex.core.medwayordering.model

import com.fasterxml.jackson.annotation.JsonProperty

class CatalogueItemsDetails() {

    @JsonProperty("catalogueItemDiscipline")
    var catalogueItemDiscipline: CatalogueItemDiscipline? = null

    @JsonProperty("catalogueItemGroupName")
    var catalogueItemGroupName: String? = null

    @JsonProperty("catalogueItemGroupSequence")
    var catalogueItemGroupSequence: Int? = null

    @JsonProperty("catalogueItemID")
    var catalogueItemID: String? = null

    @JsonProperty("catalogueItemName")
    var catalogueItemName: String? = null

    /**
     * This flag arrives as a string, unlike the two Boolean flags below it.
     */
    @JsonProperty("hasInfoLink")
    var hasInfoLink: String? = null

    @JsonProperty("isComplex")
    var isComplex: Boolean? = null

    @JsonProperty("hcpFavourite")
    var hcpFavourite: Boolean? = null

}
