/*
 * Sends a PatientCodeRequest to the Portal CreateRegistration endpoint and returns the broker's
 * RegistrationCreationResponse.
 */
package com.belbemex.core.communication.api.portal

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask

class CreateRegistration(patientCodeRequest: PatientCodeRequest) :
    ParameterApiTask<PatientCodeRequest, RegistrationCreationResponse>(patientCodeRequest) {

    override fun call(broker: CommsBroker,
                      parameter: PatientCodeRequest,
                      apiControl: ApiControl<RegistrationCreationResponse>): RegistrationCreationResponse {

        // The URL is built separately from the controller and action names, then posted to
        // directly, rather than passing both names to a path-based post.
        val url = broker.buildUrl("Portal", "CreateRegistration")
        // The fourth argument is always null here, while apiControl is passed through unchanged.
        return broker.postByUrl(url, parameter, RegistrationCreationResponse::class.java, null, apiControl)
    }
}
