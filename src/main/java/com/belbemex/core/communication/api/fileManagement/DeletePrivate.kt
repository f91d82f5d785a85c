/*
 * Wraps a file reference in a DeleteFileRequest and posts it to FileManagement/DeletePrivate,
 * returning the decoded DeleteFileResponse. Unlike the create and get tasks, it leaves
 * apiControl's call factory unchanged.
 */
package com.belbemex.core.communication.api.fileManagement

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask

internal class DeletePrivate(fileReference: String): ParameterApiTask<DeleteFileRequest, DeleteFileResponse>
    (DeleteFileRequest(fileReference)) {

    override fun call(broker: CommsBroker, parameter: DeleteFileRequest, apiControl: ApiControl<DeleteFileResponse>): DeleteFileResponse {
        return broker.postByPathAsync("FileManagement" ,"DeletePrivate", parameter, DeleteFileResponse::class.java, apiControl)
    }
}
