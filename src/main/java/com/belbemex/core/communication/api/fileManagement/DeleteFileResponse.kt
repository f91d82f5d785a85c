/*
 * Decodes a delete reply, where Success is false and ErrorMessage null unless the JSON sets them.
 */
package com.belbemex.core.communication.api.fileManagement

import com.fasterxml.jackson.annotation.JsonProperty

internal class DeleteFileResponse {
    @JsonProperty("Success")
    var success: Boolean = false
    @JsonProperty("ErrorMessage")
    var errorMessage: String? = null
}
