/*
 * Fetches a detail-view document together with the hub data it shows by posting a
 * HubDetailCriteria to Document/GetHubSchemaWithHubData and reading back a HubDetailResult. The
 * criteria and the result are nested plain classes with mutable fields, and each field carries its
 * own JSON name.
 */
package com.belbemex.core.communication.api.document

import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask
import com.belbemex.core.models.base.detailview.HubDetail
import com.belbemex.core.models.hub.HubData

/**
 * Service that retrieves a document populated with data in detail view, along with the hub data
 * that it represents.
 *
 */
class GetHubSchemaWithHubData(hubDetailCriteria: GetHubSchemaWithHubData.HubDetailCriteria) : ParameterApiTask<GetHubSchemaWithHubData.HubDetailCriteria, GetHubSchemaWithHubData.HubDetailResult>(hubDetailCriteria) {
    /**
     * The broker is given the result class, so the reply is read straight into a HubDetailResult.
     */
    override fun call(broker: CommsBroker, parameter: HubDetailCriteria, apiControl: ApiControl<HubDetailResult>): HubDetailResult {
        return broker.postByPathAsync("Document", "GetHubSchemaWithHubData", parameter, HubDetailResult::class.java, apiControl)
    }

    /**
     * If a field is not set, its default is sent as is: 0 for the version and an empty string for
     * each id.
     */
    class HubDetailCriteria {
        @JsonProperty("HubSchemaVersion")
        var hubSchemaVersion: Int = 0

        @JsonProperty("HubSchemaId")
        var hubSchemaId: String = ""

        @JsonProperty("HubDataId")
        var hubDataId: String = ""
    }

    /**
     * Either part stays null when the response leaves it out, so readers must check both.
     */
    class HubDetailResult {
        @JsonProperty("DetailView")
        var detailView: HubDetail? = null

        @JsonProperty("HubData")
        var hubData: HubData? = null
    }
}
