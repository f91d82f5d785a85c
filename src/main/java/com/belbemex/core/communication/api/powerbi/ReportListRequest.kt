/*
 * Forms the body for GetReportList, which carries only the report configuration.
 */
package com.belbemex.core.communication.api.powerbi

import com.fasterxml.jackson.annotation.JsonProperty

class ReportListRequest(
        @JsonProperty("BIReportConfig")
        var biReportConfig: BIConfig
) {
}
