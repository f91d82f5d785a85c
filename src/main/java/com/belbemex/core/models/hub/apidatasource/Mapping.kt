/*
 * Jackson-bound record pairing an external path with an internal path, with nullable Boolean flags
 * read from the same JSON object.
 */
package com.belbemex.core.models.hub.apidatasource

import com.fasterxml.jackson.annotation.JsonProperty

class Mapping {
    @JsonProperty("DataDictionaryId")
    var dataDictionaryId: String? = null
    /**
     * Held as a String here, whereas FilterOption keeps its dataType as an Int.
     */
    @JsonProperty("DataType")
    var dataType: String? = null
    @JsonProperty("ExternalPath")
    var externalPath: String? = null
    @JsonProperty("InternalPath")
    var internalPath: String? = null
    /**
     * An absent key leaves each flag null rather than false, so callers have to handle null
     * separately.
     */
    @JsonProperty("IsAttribute")
    var isAttribute: Boolean? = null
    @JsonProperty("IsCurrentPage")
    var isCurrentPage: Boolean? = null
    @JsonProperty("IsDocumentId")
    var isDocumentId: Boolean? = null
    @JsonProperty("IsPageSize")
    var isPageSize: Boolean? = null
    @JsonProperty("IsTotalResults")
    var isTotalResults: Boolean? = null
    @JsonProperty("Term")
    var term: String? = null
    @JsonProperty("TermName")
    var termName: String? = null
}
