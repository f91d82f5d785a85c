/*
 * Immutable Jackson-bound episode record; dates stay as raw strings, and the site is a nested
 * object holding only an id.
 */
package com.belbemex.core.models.worklist

import com.fasterxml.jackson.annotation.JsonProperty

data class EpisodeContext(
    @JsonProperty("EndDate") val endDate: String?,
    @JsonProperty("EpisodeTypeId") val episodeTypeId: String?,
    @JsonProperty("ExternalId") val externalId: String?,
    @JsonProperty("Id") val id: String?,
    @JsonProperty("KeyDate") val keyDate: String?,
    @JsonProperty("Provider") val provider: String?,
    @JsonProperty("Site") val site: Site?,
    @JsonProperty("StartDate") val startDate: String?
) {
    /**
     * Mirrors the nested Site JSON object, of which only Id is bound.
     */
    data class Site(
        @JsonProperty("Id") val id: String?
    )
}
