/*
 * Requests a sorted hub layout collection. The constructor packs the caller's search items, sort
 * field, sort order and patient contexts into criteria with a sort context and page 1. call routes
 * them through HubCollectionCache to HubData/GetLocalHubLayoutCollection, with wildcard matching
 * off when offline or busy.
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

class GetLocalHubLayoutCollection(
    searchItem: List<HubCollectionSearchItem>,
    orderBy: String,
    orderByOperation: String,
    patientContexts: PatientContexts?
) : ParameterApiTask<HubCollectionSearchCriteria, HubCollectionResults>(
    createSearchCriteria(searchItem, orderBy, orderByOperation, patientContexts)
) {
    /**
     * apiControl is nullable here and is passed as is to the broker post inside the cache lambda.
     */
    override fun call(
        broker: CommsBroker,
        hubCollectionSearchCriteria: HubCollectionSearchCriteria,
        apiControl: ApiControl<HubCollectionResults>?
    ): HubCollectionResults {
        // false when offline or when the caching broker reports busy
        val performMatchWildcard = !(broker.getRequestProperties().isOffline == true
                || (broker as? CachingCommsBroker)?.isBusy() == true)
        return HubCollectionCache.searchWithCache(hubCollectionSearchCriteria, performMatchWildcard) {
            broker.postByPathAsync(
                "HubData",
                "GetLocalHubLayoutCollection",
                it,
                HubCollectionResults::class.java,
                apiControl
            )
        }
    }
}

/**
 * This function is private to this file, so only this task builds criteria this way. orderBy and
 * orderByOperation go unchecked into sortBy and sortOrder.
 */
private fun createSearchCriteria(
    searchItem: List<HubCollectionSearchItem>,
    orderBy: String,
    orderByOperation: String,
    patientContexts: PatientContexts?
) = HubCollectionSearchCriteria().apply {
    hubs = searchItem
    this.patientContexts = patientContexts
    documentSortContext = HubCollectionSearchCriteria.DocumentSortContext().apply {
        sortBy = orderBy
        sortOrder = orderByOperation
    }
    // The page is fixed at 1, so this task offers no way to ask for a later page.
    currentPage = 1
}
