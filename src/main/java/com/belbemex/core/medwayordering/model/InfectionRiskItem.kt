/*
 * One infection risk option. The id and name throw if read while unset, and riskDefault falls back
 * to false when absent.
 */
package com.belbemex.core.medwayordering.model

import com.fasterxml.jackson.annotation.JsonProperty

class InfectionRiskItem {

    @JsonProperty("riskId")
    lateinit var riskId: String

    @JsonProperty("riskName")
    lateinit var riskName: String

    @JsonProperty("riskDefault")
    var riskDefault: Boolean = false

}
