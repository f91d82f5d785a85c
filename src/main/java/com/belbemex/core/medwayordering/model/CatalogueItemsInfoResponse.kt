/*
 * Carries the id, description and info content returned for a catalogue item, and any of them may
 * be null.
 */
package com.belbemex.core.medwayordering.model

import com.fasterxml.jackson.annotation.JsonProperty

class CatalogueItemsInfoResponse {

    @JsonProperty("id")
    var id: String? = null

    @JsonProperty("description")
    var description: String? = null

    @JsonProperty("infoContent")
    var infoContent: String? = null

}
