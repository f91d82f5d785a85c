/*
 * Sends a lock request for one document to Document/SetDocumentLock and returns the server's
 * DocumentResponse. The constructor builds the DocumentLockRequest from the current patient
 * contexts held by ServiceLocator, so those contexts must be set before the task is created.
 * Otherwise the !! operator throws a NullPointerException.
 */
package com.belbemex.core.communication.api.document

import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask
import com.belbemex.core.models.document.DocumentResponse
import com.belbemex.core.models.patient.PatientContexts
import unnamed.ServiceLocator

/**
 * Service that sets the lock state of the given document.
 *
 */
class SetDocumentLock(hubDataId: String, maintainLock: Boolean) : ParameterApiTask<SetDocumentLock.DocumentLockRequest, DocumentResponse>(SetDocumentLock.DocumentLockRequest(ServiceLocator.getInstance().getPatientContexts()!!, hubDataId, maintainLock)) {
    /**
     * The request built in the constructor is posted unchanged.
     */
    override fun call(broker: CommsBroker, param: DocumentLockRequest, apiControl: ApiControl<DocumentResponse>): DocumentResponse {
        return broker.postByPathAsync("Document", "SetDocumentLock", param, DocumentResponse::class.java, apiControl)
    }

    class DocumentLockRequest(@field:JsonProperty("PatientContexts") var patientContexts: PatientContexts,
                              @field:JsonProperty("HubDataId") var hubDataId: String,
                              @field:JsonProperty("MaintainLock") var maintainLock: Boolean)
}
