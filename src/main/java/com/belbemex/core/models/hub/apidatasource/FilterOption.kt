/*
 * Describes one filterable or sortable field as Jackson reads it, plus one local flag outside the
 * JSON.
 */
package com.belbemex.core.models.hub.apidatasource

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

class FilterOption {
    /**
     * Nullable Booleans keep a missing key distinct from an explicit false.
     */
    @JsonProperty("CanFilter")
    var canFilter: Boolean? = null
    @JsonProperty("CanSort")
    var canSort: Boolean? = null
    @JsonProperty("DataType")
    var dataType: Int? = null
    @JsonProperty("DefaultFilterValue")
    var defaultFilterValue: String? = null
    @JsonProperty("Key")
    var key: String? = null
    @JsonProperty("Name")
    var name: String? = null
    @JsonProperty("OfflineDefaultFilterValue")
    var offlineDefaultFilterValue: String? = null
    @JsonProperty("SortType")
    var sortType: Int? = null
    @JsonProperty("Value")
    var value: String? = null

    /**
     * JsonIgnore leaves this out of JSON in both directions, so it starts false after
     * deserialization and is never written.
     */
    @JsonIgnore
    var disableDefaultValue: Boolean = false
}
