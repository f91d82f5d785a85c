/*
 * Receives the search reply: an error and a results list, either of which may be null.
 */
package com.belbemex.core.communication.api.powerbi

import com.fasterxml.jackson.annotation.JsonProperty

data class SearchResults(
    @JsonProperty("Error")
    val error: String?,

    @JsonProperty("Results")
    val results: List<Result>?) {

    /**
     * Each hit has a required value and a string metadata map that may be null.
     */
    data class Result(
        @JsonProperty("Value")
        val value: String,

        @JsonProperty("Metadata")
        val metadata: Map<String, String>?) {
    }
}
