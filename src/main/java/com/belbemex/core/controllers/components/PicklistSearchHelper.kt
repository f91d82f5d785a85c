package com.belbemex.core.controllers.components

import androidx.lifecycle.LifecycleOwner
import com.belbemex.core.communication.ApiErrorHandler
import com.belbemex.core.communication.api.powerbi.PerformSearch
import com.belbemex.core.communication.api.powerbi.SearchCriteria
import com.belbemex.core.communication.api.powerbi.SearchResults
import com.belbemex.core.communication.api.powerbi.SearchResults.Result
import java.util.concurrent.Future
import unnamed.callAsync

/**
 * Queries the search plugin with only the first three characters of the text, keeps that one
 * prefix's results, and filters them locally as the text grows.
 */
internal class PicklistSearchHelper(private val searchPlugin: String?,
                                    private val lifecycleOwner: LifecycleOwner) {

    private var pendingSearch: Future<SearchResults>? = null

    private var cachedResults: Pair<String, List<Result>>? = null

    fun cancelSearch() {
        pendingSearch?.cancel(true)
    }

    fun search(text: String, freeText: Boolean, freeTextResult: Result,
               onSuccess: (List<Result>) -> Unit, onFail: (String) -> Unit) {
        // Below three characters neither callback runs, so the caller must clear its own results.
        if (text.length < 3) {
            return
        }

        // Cache key: typing "londo" searches "lon", and "london" then reuses those results without
        // a new request.
        val searchText = text.substring(0, 3)

        if (cachedResults?.first == searchText) {
            // A copy is passed because applyFilter removes the first entry, which would otherwise
            // shrink the cached list.
            applyFilter(text, freeText, freeTextResult, ArrayList(cachedResults!!.second), onSuccess)
        }
        else {
            runSearch(searchText, freeText, freeTextResult, { results ->
                onSuccess(results.filter {
                    // Case-insensitive match on the full trimmed text, not just the
                    // three-character prefix.
                    it.value.contains(text.trim(), true)
                })
            }, onFail)
        }
    }

    /**
     * Runs a search, waits for the results and caches them. Then performs the same
     * logic as #applyFilter.
     */
    private fun runSearch(text: String, freeText: Boolean, freeTextResult: Result,
                          onSuccess: (List<Result>) -> Unit, onFail: (String) -> Unit) {
        val results = arrayListOf<Result>()

        val apiTask = PerformSearch(SearchCriteria(searchPlugin, text))
        apiTask.apiControl.notifyOnUi = false
        // With free text a failed request still offers the typed value alone, and nothing is
        // cached.
        pendingSearch = apiTask.callAsync(lifecycleOwner, onError = { statusCode, errorMessage, e ->
            if (freeText) {
                results.add(freeTextResult)
                onSuccess(results)
            }
            else {
                onFail(ApiErrorHandler.buildErrorMessage(statusCode, errorMessage, e))
            }
            false
        }) {
            // With free text a server error message is ignored and any returned results are used.
            if (!it?.error.isNullOrEmpty() && !freeText) {
                onFail(it?.error ?: "Unable to load the value")
            }
            else {
                it?.results?.let {
                    results.addAll(it)
                }

                // Skipped when the server already returned the same value, ignoring case, so it is
                // not listed twice.
                if (freeText && results.none { it.value.equals(freeTextResult.value, true) }) {
                    results.add(0, freeTextResult)
                }

                // With free text the cached list always begins with a free-text entry made from
                // the text that started this search.
                cachedResults = text to (if (freeText && results.firstOrNull() !== freeTextResult)
                    listOf(freeTextResult) + results else results)

                onSuccess(results)
            }
        }
    }

    /**
     * Given the search results, apply additional filters.
     *
     * Specifically, if free text is enabled, it will ensure the value is included
     * in the search results. If it is not, it will be added as the first entry
     * and the user can select it.
     *
     * Retain the original results in case more filters are added (text changes).
     */
    private fun applyFilter(text: String, freeText: Boolean, freeTextResult: Result,
                            searchResults: ArrayList<Result>, onSuccess: (List<Result>) -> Unit) {
        if (freeText && searchResults.isNotEmpty()) {
            // Drops the free-text entry left from earlier text, since the current text gets its
            // own below.
            searchResults.removeAt(0) // Remove the initially added in runSearch
        }

        val filtered = ArrayList(searchResults.filter {
            it.value.contains(text.trim(), true)
        })

        // Add the free text result if it's not present
        if (freeText && searchResults.none { it.value.equals(freeTextResult.value, true) }) {
            filtered.add(0, freeTextResult)
        }

        // Don't store them as cached
        onSuccess(filtered)
    }
}
