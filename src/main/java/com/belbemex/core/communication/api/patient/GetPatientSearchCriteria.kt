/*
 * Request body for the patient lookup, whose Jackson annotations fix the JSON field names.
 */
package com.belbemex.core.communication.api.patient

import com.fasterxml.jackson.annotation.JsonProperty

class GetPatientSearchCriteria(
        @field:JsonProperty("ExternalId") var externalId: String,
        @field:JsonProperty("ExternalProviderName") var externalProviderName: String)
