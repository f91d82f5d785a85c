/*
 * Holds the ordering component's settings, which Jackson fills from the capitalised JSON keys: one
 * base URL and six endpoint strings. Each field is lateinit, so reading one before it has been set
 * throws instead of returning null.
 */
package com.belbemex.core.medwayordering.component

import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.models.base.ComponentData

class MedwayOrderingComponentModel : ComponentData {

    @JsonProperty("BaseURL")
    lateinit var baseURL: String

    @JsonProperty("OrderPrioritiesEndpoint")
    lateinit var orderPrioritiesEndpoint: String

    @JsonProperty("InfectionRisksEndpoint")
    lateinit var infectionRisksEndpoint: String

    @JsonProperty("MobileCatalogueItemsEndpoint")
    lateinit var mobileCatalogueItemsEndpoint: String

    @JsonProperty("OrderSupplementaryItemsEndpoint")
    lateinit var orderSupplementaryItemsEndpoint: String

    @JsonProperty("OrdersByPatientEndpoint")
    lateinit var ordersByPatientEndpoint: String

    @JsonProperty("OrderedItemsByPatientEndpoint")
    lateinit var orderedItemsByPatientEndpoint: String

    /**
     * No-argument constructor, which Jackson needs in order to create the object before it fills
     * the fields.
     */
    constructor() : super()

    constructor(componentData: ComponentData) : super(componentData)
}
