/*
 * Sends a MigTypeRequest to the broker's "Mig" / "GetAvailableRequestTypes" path and returns the
 * server's reply as a MigTypeResponse.
 */
package com.belbemex.core.communication.api.mig

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask

class GetAvailableRequestTypes(parameter: MigTypeRequest) : ParameterApiTask<MigTypeRequest, MigTypeResponse>(parameter) {
    override fun call(broker: CommsBroker, parameter: MigTypeRequest, apiControl: ApiControl<MigTypeResponse>): MigTypeResponse {
        // The class token tells the broker which type to read the reply into, and apiControl is
        // passed straight through unchanged.
        return broker.postByPathAsync(
            "Mig",
            "GetAvailableRequestTypes",
            parameter,
            MigTypeResponse::class.java,
            apiControl
        )
    }
}
