/*
 * Forms the search request body: a required search term and a search code that may be null.
 */
package com.belbemex.core.communication.api.powerbi

import com.fasterxml.jackson.annotation.JsonProperty

data class SearchCriteria(
    @JsonProperty("SearchCode")
    val searchCode: String?,

    @JsonProperty("SearchTerm")
    val searchTerm: String) {
}
