/*
 * Posts a PatientContexts to the Portal GetRegistration path and returns the pending connect
 * request found for it.
 */
package com.belbemex.core.communication.api.portal

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask
import com.belbemex.core.models.patient.PatientContexts

class GetRegistration(patientContexts: PatientContexts) : ParameterApiTask<PatientContexts, PendingConnectRequest>(patientContexts) {
    /**
     * The return type is nullable, so callers must handle a missing registration.
     */
    override fun call(broker: CommsBroker,
                      patientContexts: PatientContexts,
                      apiControl: ApiControl<PendingConnectRequest>): PendingConnectRequest? {

        // The contexts given to the constructor are sent as the request body.
        return broker.postByPathAsync("Portal", "GetRegistration", patientContexts, PendingConnectRequest::class.java, apiControl)
    }
}
