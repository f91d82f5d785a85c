/*
 * Fetches the embed details for a widget by posting the request to the
 * Components/GetNhsUkWidgetEmbedDetails path through the broker and returning them as
 * NhsUkWidgetEmbedDetails.
 */
package com.belbemex.core.communication.api.components

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask

class GetNhsUkWidgetEmbedDetails(parameter: NhsUkWidgetEmbedDetailsRequest) : ParameterApiTask<NhsUkWidgetEmbedDetailsRequest?, NhsUkWidgetEmbedDetails>(
    parameter
) {
    /**
     * The request is nullable here and is forwarded to the broker as is, together with the result
     * class and apiControl.
     */
    override fun call(
        broker: CommsBroker,
        request: NhsUkWidgetEmbedDetailsRequest?,
        apiControl: ApiControl<NhsUkWidgetEmbedDetails>
    ): NhsUkWidgetEmbedDetails {
        return broker.postByPathAsync(
            "Components",
            "GetNhsUkWidgetEmbedDetails",
            request,
            NhsUkWidgetEmbedDetails::class.java,
            apiControl
        )
    }
}
