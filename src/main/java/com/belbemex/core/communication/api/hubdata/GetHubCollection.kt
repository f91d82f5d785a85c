/*
 * Fetches hub collection results through HubCollectionCache instead of posting straight to the
 * broker. Three constructors funnel into single-item criteria: a schema id becomes a 1x1 Hub, a
 * Hub becomes a search item, and the item is wrapped with the patient contexts. A fourth
 * constructor takes ready-made criteria. At call time the broker's offline and busy state decide
 * the wildcard flag given to the cache, and the HubData/GetHubCollection post sits in the lambda
 * handed to it.
 */
package com.belbemex.core.communication.api.hubdata

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CachingCommsBroker
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.HubCollectionCache
import com.belbemex.core.communication.ParameterApiTask
import com.belbemex.core.models.hub.Hub
import com.belbemex.core.models.hub.HubCollectionResults
import com.belbemex.core.models.hub.HubCollectionSearchCriteria
import com.belbemex.core.models.hub.HubCollectionSearchItem
import com.belbemex.core.models.patient.PatientContexts

class GetHubCollection : ParameterApiTask<HubCollectionSearchCriteria, HubCollectionResults> {
    /**
     * Example: ("abc", null) builds a Hub with hubId "abc" and layout 1x1, then a search item with
     * hubId "abc", height 1, width 1, then criteria whose hubs list holds only that item.
     */
    constructor(hubSchemaId: String, patientContexts: PatientContexts?) : this(
        createHubBySchemaId(hubSchemaId), patientContexts
    )

    constructor(hub: Hub, patientContexts: PatientContexts?) : this(createHubSearchItem(hub), patientContexts)
    /**
     * notifyOnUi is turned off here, so the schema-id and Hub constructors, which delegate to this
     * one, also get it, while the criteria constructor below keeps the ApiControl default.
     */
    constructor(hubCollectionSearchItem: HubCollectionSearchItem, patientContexts: PatientContexts?) : super(
        defineCollectionSearchCriteria(hubCollectionSearchItem, patientContexts)
    ) {
        apiControl.notifyOnUi = false
    }

    constructor(hubCollectionSearchCriteria: HubCollectionSearchCriteria) : super(hubCollectionSearchCriteria)

    companion object {
        private fun defineCollectionSearchCriteria(
            hubCollectionSearchItem: HubCollectionSearchItem,
            pat: PatientContexts?
        ): HubCollectionSearchCriteria {
            val hubCollectionSearchCriteria = HubCollectionSearchCriteria()
            hubCollectionSearchCriteria.patientContexts = pat
            hubCollectionSearchCriteria.hubs = listOf(hubCollectionSearchItem)
            return hubCollectionSearchCriteria
        }

        fun createHubBySchemaId(hubSchemaId: String): Hub {
            return Hub().apply {
                hubId = hubSchemaId
                layoutHeight = 1
                layoutWidth = 1
            }
        }

        fun createHubSearchItem(hub: Hub): HubCollectionSearchItem {
            return HubCollectionSearchItem().apply {
                hubId = hub.hubId
                height = hub.layoutHeight
                width = hub.layoutWidth
            }
        }
    }

    override fun call(
        broker: CommsBroker,
        hubCollectionSearchCriteria: HubCollectionSearchCriteria,
        apiControl: ApiControl<HubCollectionResults>
    ): HubCollectionResults {
        // false when offline or when the caching broker reports busy
        val performMatchWildcard = !(broker.getRequestProperties().isOffline == true
                || (broker as? CachingCommsBroker)?.isBusy() == true)
        // The broker post sits inside the lambda and sends the criteria the cache passes to it as
        // it, while the value returned is whatever searchWithCache yields.
        return HubCollectionCache.searchWithCache(hubCollectionSearchCriteria, performMatchWildcard) {
            broker.postByPathAsync(
                "HubData",
                "GetHubCollection",
                it,
                HubCollectionResults::class.java,
                apiControl
            )
        }
    }
}
