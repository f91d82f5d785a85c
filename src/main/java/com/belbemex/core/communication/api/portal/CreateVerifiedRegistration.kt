/*
 * Posts a CreateVerifiedRegistrationRequest to the Portal CreateVerifiedRegistration path and
 * returns the resulting RegistrationCreationResponse, the same response type that
 * CreateRegistration yields.
 */
package com.belbemex.core.communication.api.portal

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask

class CreateVerifiedRegistration(parameter: CreateVerifiedRegistrationRequest) : ParameterApiTask<CreateVerifiedRegistrationRequest, RegistrationCreationResponse>(parameter) {
    override fun call(broker: CommsBroker,
                      parameter: CreateVerifiedRegistrationRequest,
                      apiControl: ApiControl<RegistrationCreationResponse>): RegistrationCreationResponse {

        // The request object given to the constructor is sent as the body.
        return broker.postByPathAsync("Portal", "CreateVerifiedRegistration", parameter, RegistrationCreationResponse::class.java, apiControl)
    }
}
