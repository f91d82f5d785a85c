/*
 * Wraps a ReportListRequest as an API task that posts it to the GetReportList action under the
 * PowerBI path and reads the reply as a ReportListResponse.
 */
package com.belbemex.core.communication.api.powerbi

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask

/**
 * Marked deprecated because reports are requested one at a time through GetReportDetails rather
 * than picked from a list.
 */
@Deprecated("Confirmed with Jordan that we will get the report directly but not getting a list")
class GetReportList(parameter: ReportListRequest) : ParameterApiTask<ReportListRequest, ReportListResponse>(parameter) {

    override fun call(broker: CommsBroker, parameter: ReportListRequest, apiControl: ApiControl<ReportListResponse>): ReportListResponse {
        return broker.postByPathAsync("PowerBI", "GetReportList", parameter, ReportListResponse::class.java, apiControl)
    }
}
