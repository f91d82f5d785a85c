/*
 * Jackson-mapped response with a nullable suggested maximum SDI count and nullable supplementary
 * item rows.
 */
package com.belbemex.core.medwayordering.model

import com.fasterxml.jackson.annotation.JsonProperty

data class SdiResponse(
    @JsonProperty("suggestedMaxSdiCount") val suggestedMaxSdiCount: Int?,
    @JsonProperty("supplementaryItemRows") val supplementaryItemRows: List<SupplementaryItemRow>?
)
