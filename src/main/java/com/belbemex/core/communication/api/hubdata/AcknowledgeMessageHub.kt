/*
 * Posts a SaveAcknowledgeMessageHubRequest to the HubData/AcknowledgeMessageHub path through the
 * broker and returns the SaveInfo read from the response. The request given to the constructor is
 * held by ParameterApiTask and passed back in as the call parameter.
 */
package com.belbemex.core.communication.api.hubdata

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask
import com.belbemex.core.models.shared.SaveInfo

class AcknowledgeMessageHub(saveAcknowledgeMessageHubRequest: SaveAcknowledgeMessageHubRequest) :
    ParameterApiTask<SaveAcknowledgeMessageHubRequest, SaveInfo>(saveAcknowledgeMessageHubRequest) {

    override fun call(
        broker: CommsBroker,
        saveAcknowledgeMessageHubRequest: SaveAcknowledgeMessageHubRequest,
        apiControl: ApiControl<SaveInfo>
    ): SaveInfo {
        return broker.postByPathAsync("HubData", "AcknowledgeMessageHub", saveAcknowledgeMessageHubRequest, SaveInfo::class.java, apiControl)
    }
}
