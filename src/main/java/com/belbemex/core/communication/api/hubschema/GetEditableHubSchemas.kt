/*
 * Wraps the given labels in EditableHubSearchCriteria for the task base class, then hands them to
 * the broker's postByPathAsync with the HubSchema and GetEditableHubSchemas path segments,
 * returning the reply typed as HubSearchResults.
 */
package com.belbemex.core.communication.api.hubschema

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask

class GetEditableHubSchemas(labels: List<String>) : ParameterApiTask<EditableHubSearchCriteria, HubSearchResults>(EditableHubSearchCriteria(labels)) {
    override fun call(broker: CommsBroker, parameter: EditableHubSearchCriteria, apiControl: ApiControl<HubSearchResults>): HubSearchResults {
        return broker.postByPathAsync("HubSchema", "GetEditableHubSchemas", parameter, HubSearchResults::class.java, apiControl)
    }

}
