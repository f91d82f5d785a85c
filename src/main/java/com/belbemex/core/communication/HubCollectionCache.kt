/*
 * Wraps a hub collection API call with a per-hub view cache. When caching is requested and debug
 * printing of API results is off, the keys already cached for each hub are written onto that hub's
 * search criteria and gathered into two key sets before the call. After the call, returned views
 * that are new and non-null go into the cache, and null views whose keys were cached are replaced
 * in the results by the cached copies. The two key sets are the only state shared across these
 * steps, and the results object is changed in place.
 */
package com.belbemex.core.communication

import com.belbemex.core.helpers.LogUtil
import com.belbemex.core.models.hub.HubCollectionResults
import com.belbemex.core.models.hub.HubCollectionSearchCriteria
import unnamed.HubViewCache

object HubCollectionCache {
    /**
     * Stores only views the cache did not hold before the call. Keys that were already cached and
     * null values are both skipped, so a cached entry is never overwritten here.
     */
    private fun fillCachedViews(results: HubCollectionResults,
                                hubIds: List<String>,
                                cachedSummaryKeys: HashSet<String>,
                                cachedDetailKeys: HashSet<String>) {
        results.result.summaryViews?.apply {
            // fill missing cached summary layout view
            forEach { (key, value) ->
                if (cachedSummaryKeys.contains(key) || value == null) {
                    // skip existing keys and null layout
                } else {
                    // Each stored key must start with one of the hub ids, or first throws
                    // NoSuchElementException; the first matching id in criteria order wins, so
                    // with ids "ab" then "abc" a key "abc1" is filed under "ab".
                    hubIds.first { key.startsWith(it) }.apply {
                        HubViewCache.instance.putSummaryLayout(this, key, value)
                    }
                }
            }
        }
        results.result.detailViews?.apply {
            // fill missing cached detail view
            forEach { (key, value) ->
                if (cachedDetailKeys.contains(key) || value == null) {
                    // skip existing keys and null detail view
                } else {
                    hubIds.first { key.startsWith(it) }.apply {
                        HubViewCache.instance.putDetailView(this, key, value)
                    }
                }
            }
        }
    }

    /**
     * Fills only entries that came back null and whose key was cached before the call; a null
     * entry with an uncached key stays null.
     */
    private fun injectCachedViews(results: HubCollectionResults,
                                  hubIds: List<String>,
                                  cachedSummaryKeys: HashSet<String>,
                                  cachedDetailKeys: HashSet<String>) {
        results.result.summaryViews?.apply {
            // find all null summary views
            filter { (key, value) -> value == null && cachedSummaryKeys.contains(key) }
                    .keys.forEach { key ->
                        hubIds.first { key.startsWith(it) }.apply {
                            // Inside this block this is the cached layout, while put goes to the
                            // summary views map, so the cached layout replaces the null entry
                            // under the same key.
                            HubViewCache.instance.getSummaryLayout(this, key).apply {
                                put(key, this)
                                            LogUtil.debug(this@HubCollectionCache, "injected cached layout view: $key")
                            }
                        }
                    }
        }
        results.result.detailViews?.apply {
            // find all null detail views
            filter { (key, value) ->
                value == null && cachedDetailKeys.contains(key) } // find cached key
                    .keys.forEach { key ->
                        hubIds.first { key.startsWith(it) }.apply {
                            // Same replacement as for summary views: the cached detail view is put
                            // into the detail views map under its key.
                            HubViewCache.instance.getDetailView(this, key).apply {
                                put(key, this)
                                LogUtil.debug(this@HubCollectionCache, "injected cached detail view: $key")
                            }
                        }
                    }
        }
    }

    /**
     * Must run before the API call, because the call reads the cached keys from each hub's
     * criteria; a hub listed twice adds the same keys again, which the sets absorb.
     */
    private fun applyCachedKeys(hubCollectionSearchCriteria: HubCollectionSearchCriteria,
                                cachedSummaryKeys: HashSet<String>,
                                cachedDetailKeys: HashSet<String>) {
        // find keys
        hubCollectionSearchCriteria.hubs.forEach { hubSearchCriteria ->
            hubSearchCriteria.hubId.apply {
                HubViewCache.instance.let { viewCache ->
                    viewCache.getSummaryViewKeys(this).apply {
                        hubSearchCriteria.cachedSummaryViewKeys = this
                        cachedSummaryKeys.addAll(this)
                    }
                    viewCache.getDetailViewKeys(this).apply {
                        hubSearchCriteria.cachedDetailViewKeys = this
                        cachedDetailKeys.addAll(this)
                    }
                }
            }

        }
    }

    fun searchWithCache(hubCollectionSearchCriteria: HubCollectionSearchCriteria,
                        useCache: Boolean,
                        apiCall: (HubCollectionSearchCriteria) -> HubCollectionResults): HubCollectionResults {
        val hubIds = hubCollectionSearchCriteria.hubs.map {
            it.hubId
        }
        val cachedSummaryKeys = HashSet<String>()
        val cachedDetailKeys = HashSet<String>()

        // When this is skipped, both sets stay empty, so every non-null returned view is cached
        // and no cached view is injected.
        if (useCache && !ApiCall.debugPrintApiResult) {
            // first pass. check what are in cache
            applyCachedKeys(hubCollectionSearchCriteria, cachedSummaryKeys, cachedDetailKeys)
        }

        val results = apiCall.invoke(hubCollectionSearchCriteria)

        // fill missing
        fillCachedViews(results, hubIds, cachedSummaryKeys, cachedDetailKeys)

        // inject views
        injectCachedViews(results, hubIds, cachedSummaryKeys, cachedDetailKeys)

        return results
    }

}
