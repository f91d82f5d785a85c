/*
 * Wraps the list of catalogue item details, which stays null if the key is absent.
 */
package com.belbemex.core.medwayordering.model

import com.fasterxml.jackson.annotation.JsonProperty

class CatalogueItem() {

    @JsonProperty("catalogueItems")
    var catalogueItems: List<CatalogueItemsDetails>? = null

}
