/*
 * Label filter, serialized under the JSON key Labels, for editable hub schema searches.
 */
package com.belbemex.core.communication.api.hubschema

import com.fasterxml.jackson.annotation.JsonProperty

data class EditableHubSearchCriteria(
        @JsonProperty("Labels") val labels: List<String>
)
