/*
 * Asks the portal to regenerate a pairing code for the given patient contexts by posting them to
 * Portal/RegeneratePairingCode through the broker's async path call.
 */
package com.belbemex.core.communication.api.portal

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask
import com.belbemex.core.models.patient.PatientContexts

class RegeneratePairingCode(patientContexts: PatientContexts) : ParameterApiTask<PatientContexts, RegistrationCreationResponse>(patientContexts) {
    /**
     * The nullable return passes through whatever the broker gives, so callers must handle a
     * missing response as well as an unsuccessful one.
     */
    override fun call(broker: CommsBroker, patientContexts: PatientContexts, apiControl: ApiControl<RegistrationCreationResponse>): RegistrationCreationResponse? {
        return broker.postByPathAsync("Portal", "RegeneratePairingCode", patientContexts, RegistrationCreationResponse::class.java, apiControl)
    }
}
