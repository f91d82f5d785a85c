/*
 * Builds a request that creates a private file from a local path and decodes the FileReference or
 * ErrorMessage returned. The constructor derives the file extension from the path, and init sets a
 * PostOnlyApiCall factory before call posts the request to FileManagement/CreatePrivate. Through
 * its JsonCodec.FileParameters members, the request names Content as its only file property and
 * maps it to the local path, while its content field stays null.
 */
package com.belbemex.core.communication.api.fileManagement

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.JsonCodec
import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.ParameterApiTask
import com.belbemex.core.communication.PostOnlyApiCall

const val CONTENT_PROPERTY = "Content"

class CreatePrivate(localFilePath: String) : ParameterApiTask<CreatePrivate.CreateFileRequest, CreatePrivate.CreateFileResponse>
    (CreateFileRequest(localFilePath)) {

    class CreateFileRequest : JsonCodec.FileParameters {
        lateinit var localFilePath: String
        @JsonProperty(CONTENT_PROPERTY)
        var content: String? = null
        @JsonProperty("FileExtension")
        lateinit var fileExtension: String

        /**
         * This is a no-argument path for reflective creation; both lateinit fields stay unset, and
         * reading either one before it is assigned throws.
         */
        constructor()

        constructor(localFilePath: String) {
            this.localFilePath = localFilePath
            // The extension is the text after the last dot with a dot put back in front, so
            // "docs/report.pdf" gives ".pdf"; a path with no dot gives "." plus the whole path.
            this.fileExtension = "." + localFilePath.substringAfterLast(".")
        }

        @JsonIgnore
        override fun getFilePath(filePropertyName: String) = localFilePath
        @get:JsonIgnore
        override val filePropertyNames get() = mutableListOf(CONTENT_PROPERTY)
    }

    class CreateFileResponse {
        @JsonProperty("FileReference")
        var fileReference: String? = null
        @JsonProperty("ErrorMessage")
        var errorMessage: String? = null
    }

    init {
        apiControl.callFactory = PostOnlyApiCall(CreateFileRequest::class.java)
    }

    override fun call(broker: CommsBroker, parameter: CreateFileRequest, apiControl: ApiControl<CreateFileResponse>): CreateFileResponse {
        return broker.postByPathAsync("FileManagement", "CreatePrivate", parameter, CreateFileResponse::class.java, apiControl)
    }
}
