/*
 * Wraps a ReportDetailsRequest as an API task that posts it to the server and reads the reply as a
 * ReportDetailsResponse.
 */
package com.belbemex.core.communication.api.powerbi

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask

class GetReportDetails(parameter: ReportDetailsRequest) : ParameterApiTask<ReportDetailsRequest, ReportDetailsResponse>(parameter) {

    /**
     * Hands all the work to the broker; the PowerBI and GetReportDetails strings choose the
     * endpoint.
     */
    override fun call(broker: CommsBroker, parameter: ReportDetailsRequest, apiControl: ApiControl<ReportDetailsResponse>): ReportDetailsResponse {
        return broker.postByPathAsync("PowerBI", "GetReportDetails", parameter, ReportDetailsResponse::class.java, apiControl)
    }
}
