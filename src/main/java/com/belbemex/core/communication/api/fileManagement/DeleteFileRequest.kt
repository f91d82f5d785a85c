/*
 * Holds the reference of the file to delete, serialized as FileReference.
 */
package com.belbemex.core.communication.api.fileManagement

import com.fasterxml.jackson.annotation.JsonProperty

internal class DeleteFileRequest(fileReference: String) {
    @JsonProperty("FileReference")
    var fileReference: String = fileReference
}
