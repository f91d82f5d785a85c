/*
 * Looks up the hub collection for one specific document. The constructor turns a schema id and a
 * document id into single-item search criteria, and call sends them through HubCollectionCache to
 * the HubData/GetHubCollectionByDataId path. Wildcard matching in the cache is switched off while
 * the broker is offline or the caching broker is busy.
 */
package com.belbemex.core.communication.api.hubdata

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CachingCommsBroker
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.HubCollectionCache
import com.belbemex.core.communication.ParameterApiTask
import com.belbemex.core.models.hub.HubCollectionResults
import com.belbemex.core.models.hub.HubCollectionSearchCriteria
import com.belbemex.core.models.hub.HubCollectionSearchItem
import com.belbemex.core.models.patient.PatientContexts

class GetHubCollectionByDataId(
    patientContexts: PatientContexts?,
    documentId: String,
    schemaId: String
) : ParameterApiTask<HubCollectionSearchCriteria, HubCollectionResults>(
    defineHubCollectionSearchCriteria(patientContexts, documentId, schemaId)
) {

    companion object {
        /**
         * The one search item carries both hubId and hubDataId but has no height or width set
         * here, unlike GetHubCollection's items. For example, schemaId "s" and documentId "d" give
         * hubs = [item with hubId "s" and hubDataId "d"].
         */
        private fun defineHubCollectionSearchCriteria(
            patientContexts: PatientContexts?,
            documentId: String,
            schemaId: String
        ): HubCollectionSearchCriteria {
            val hubCollectionSearch = ArrayList<HubCollectionSearchItem>()
            val hcsCriteria = HubCollectionSearchCriteria()
            val hubSearch = HubCollectionSearchItem()
            hubSearch.hubId = schemaId
            hubSearch.hubDataId = documentId
            hubCollectionSearch.add(hubSearch)
            hcsCriteria.hubs = hubCollectionSearch
            hcsCriteria.patientContexts = patientContexts
            return hcsCriteria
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
        // This task makes no notifyOnUi change, so apiControl keeps whatever ParameterApiTask sets
        // up before it reaches the broker post.
        return HubCollectionCache.searchWithCache(hubCollectionSearchCriteria, performMatchWildcard) { criteria ->
            broker.postByPathAsync(
                "HubData",
                "GetHubCollectionByDataId",
                criteria,
                HubCollectionResults::class.java,
                apiControl
            )
        }
    }
}
