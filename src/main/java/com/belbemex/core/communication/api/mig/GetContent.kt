/*
 * Sends a MigContentRequest to the broker's "Mig" / "GetContent" path and returns the reply as a
 * MigContentResponse holding HTML.
 */
package com.belbemex.core.communication.api.mig

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask

class GetContent(parameter: MigContentRequest) : ParameterApiTask<MigContentRequest, MigContentResponse>(parameter) {
    override fun call(broker: CommsBroker, parameter: MigContentRequest, apiControl: ApiControl<MigContentResponse>): MigContentResponse {
        // Only the path segment and the request and response types differ from
        // GetAvailableRequestTypes.
        return broker.postByPathAsync(
            "Mig",
            "GetContent",
            parameter,
            MigContentResponse::class.java,
            apiControl
        )
    }
}
