/*
 * Adapts an API hub feed for one patient to the hub data source interface, fetching result pages
 * over the network and merging them into a local value tree. refreshCount decides, through
 * isValidRange and the set of loaded pages, whether a request is needed; if so it sends a cloned
 * feed definition carrying the page, size and any user-chosen filters. ExecuteFeedCallback then
 * updates the paging context, replaces or merges the data store, and records the loaded page.
 * Local sort and filter calls only work when there is no paging context or the container path is
 * bracketed; remote filters go through ApiFilterDialog and the registered filter banners.
 */
package unnamed

import android.app.AlertDialog
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.rits.cloning.Cloner
import com.belbemex.core.communication.ApiTask
import com.belbemex.core.communication.api.apidatafeeds.ExecuteApiFeed
import com.belbemex.core.helpers.LogUtil
import com.belbemex.core.helpers.threading.ResultListener
import com.belbemex.core.models.hub.apidatasource.APIDataSourceData
import com.belbemex.core.models.hub.apidatasource.APIHubDataSource
import com.belbemex.core.models.hub.apidatasource.FilterOption
import com.belbemex.core.models.patient.PatientSearchResult
import com.belbemex.core.ui.CoreBaseActivity
import com.belbemex.core.ui.filter.FilterColours
import com.belbemex.core.ui.filter.HasFilterView
import com.belbemex.core.ui.filter.LocalDataFilteringActivity
import com.belbemex.core.ui.filter.v2.apidatasource.ApiDataSourceFilterBanner
import com.belbemex.core.ui.filter.v2.apidatasource.ApiFilterDialog
import com.belbemex.corex.helpers.consumeValue
import java.util.Collections
import java.util.TreeSet
import java.util.WeakHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class PatientApiDataSource(
    apiDataSourceData: APIDataSourceData,
    private val patient: PatientSearchResult,
    private val documentId: String?
) : HubDataSourceWrapper(apiDataSourceData) {

    /**
     * Pages currently held in the data store, built on first use and seeded with the feed's
     * current page if it has one; refreshCount and matches read it, and the callback adds or
     * removes pages.
     */
    private val pageSelectionLiveData by lazy {
        val pageSelection = MutableLiveData<TreeSet<Int>>()
        val set = TreeSet<Int>()
        hubDataSource.pagingContext?.currentPage?.let {
            set.add(it)
        }
        pageSelection.value = set
        pageSelection
    }
    /**
     * Root container names, both bare and prefixed with the data source name, computed once on
     * first use, so later replacements of dataStore do not change it.
     */
    private val rootNames by lazy {
        val tempList = dataStore.keys.toHashSet()
        val joinedList = dataStore.keys.map {
            "${this.dataSourceName}.$it"
        }
        tempList.addAll(joinedList)
        tempList
    }

    // true when the feed comes without a paging context, so all results are held locally
    private val paged = apiDataSourceData.apiHubDataSource.pagingContext == null
    /**
     * Values from construction, kept as a base so that loading a different page with clear set can
     * rebuild the store on top of them.
     */
    private var nodeValues = DataValueConverter.fromValues(apiDataSourceData.values)
    /**
     * Filters the user picked in the dialog; null means the feed's own filterOptions are in
     * effect.
     */
    private var customFilters: List<FilterOption>? = null

    /**
     * Banners are held weakly, so a banner that nothing else references drops out of this set
     * instead of being kept alive here.
     */
    private val filterBanners = Collections.newSetFromMap(WeakHashMap<ApiDataSourceFilterBanner, Boolean>())

    /**
     * A null children map counts as zero containers, so an empty store is treated as single.
     */
    fun isSingleContainer(): Boolean {
        return (this.getDataStore().children?.keys?.size ?: 0) < 2
    }

    override fun isAvailable(): Boolean = paged

    /**
     * True when everything is local, or when the paged feed has at least one filter option.
     */
    override fun isSynced(): Boolean = !paged || hubDataSource.filterOptions?.isNotEmpty() == true

    override fun canEdit(): Boolean = !hubDataSource.filterOptions.isNullOrEmpty()

    override fun isRefreshing(): Boolean = canEdit()

    override fun isFiltering(): Boolean = false

    /**
     * A path is unlocked only when it has a bracketed part; for example "items[2]" is unlocked and
     * "items" is locked.
     */
    override fun isLocked(containerPath: String?): Boolean {
        return !matchesBracketedPattern(containerPath)
    }

    /**
     * Both conditions must hold: local data or a bracketed path, and at most one child container.
     */
    override fun isValid(containerPath: String?): Boolean {
        val single = isSingleContainer()
        return (paged || matchesBracketedPattern(containerPath))
                && single
    }

    private fun showSortFilterUnavailable(activity: CoreBaseActivity, view: View) {
        activity.showErrorDialog("You are viewing a saved record", "Sort/ filter is only available when viewing a live record.")
    }

    /**
     * Paged root containers hold only some of the rows, so local searching there throws instead of
     * giving partial positions.
     */
    override fun findPositions(containerPath: String?, valueType: Int, property: String?, operator: Int, value: String?): MutableList<Int> {
        if (paged || matchesBracketedPattern(containerPath)) {
            return super.findPositions(containerPath, valueType, property, operator, value)
        }
        throw Exception("sorting/filtering on paged ApiDataSource")
    }

    /**
     * Unlike findPositions, the unsupported case is only logged, and the callback is never called.
     */
    override fun startFilterActivity(activity: CoreBaseActivity?, containerPath: String?, callback: ResultListener<LocalDataFilteringActivity.FilterResult?>?) {
        if (paged || matchesBracketedPattern(containerPath)) {
            super.startFilterActivity(activity, containerPath, callback)
        } else {
            LogUtil.error(this, "sorting/filtering on paged ApiDataSource")
        }
    }

    override fun getCountsMap(containerPath: String?, property: String?, orderByType: String?, ascending: String?): HashMap<Int, Int> {
        if (paged || matchesBracketedPattern(containerPath)) {
            return super.getCountsMap(containerPath, property, orderByType, ascending)
        }
        throw Exception("sorting/filtering on paged ApiDataSource")
    }

    /**
     * The dialog starts from the current custom filters but is also given the feed defaults; on
     * confirm, banners are refreshed before the runnable runs and listeners are notified last.
     */
    override fun runWithActivity(activity: CoreBaseActivity, runnable: Runnable?) {
        if (!canEdit()) {
            LogUtil.error(this, "remote sorting/filtering on complete ApiDataSource")
            return
        }
        ApiFilterDialog.show(
            activity,
            customFilters ?: hubDataSource.filterOptions,
            hubDataSource.filterOptions
        ) { list ->
            this.customFilters = list
            for (context in this.filterBanners) {
                context.setup(list)
            }
            runnable?.run()
            this@PatientApiDataSource.notifyListeners(this@PatientApiDataSource)
        }
    }

    /**
     * Each banner created here is registered so that later filter changes or clearCache can update
     * its display.
     */
    override fun createFilterView(activity: CoreBaseActivity, theme: FilterColours?, listener: View.OnClickListener): HasFilterView? {
        if(!canEdit()) return null // this datasource has no sorting or filtering options so should not show the filter view
        val filterBanner = ApiDataSourceFilterBanner(activity, theme)
        filterBanner.setup(this.customFilters ?: hubDataSource.filterOptions)
        this.filterBanners.add(filterBanner)
        // In offline mode the click shows an error dialog instead of calling the caller's
        // listener.
        if (activity.isOfflineMode) {
            filterBanner.setOnClickListener { view ->
                this.showSortFilterUnavailable(activity, view)
            }
        } else {
            filterBanner.setOnClickListener(listener)
        }
        return filterBanner
    }

    /**
     * Restores the feed's default filters; it issues no request by itself.
     */
    override fun clearCache() {
        if (!canEdit()) {
            LogUtil.error(this, "remote sorting/filtering on complete ApiDataSource")
            return
        }
        customFilters = null
        for (filterBanner in filterBanners) {
            filterBanner.setup(hubDataSource.filterOptions)
        }
    }

    /**
     * Bracketed paths are never trimmed here. Otherwise the store is cut using indexes derived
     * from page numbers, for example endPage 3 with 10 results per page gives a first index of 30
     * for the first removal.
     */
    override fun matches(containerPath: String?, startPage: Int, endPage: Int, resultsPerPage: Int): Boolean {
        if (matchesBracketedPattern(containerPath)) {
            return false
        }
        dataStore.removeRange(containerPath, endPage * resultsPerPage - 1 + 1, dataStore.lastIndex(containerPath) - 1, false)
        dataStore.removeRange(containerPath, resultsPerPage, (startPage - 1) * resultsPerPage - 1, true)
        // keep only the pages inside the requested range
        pageSelectionLiveData.consumeValue {
            // Iterates over a copy, so removing pages does not disturb the loop over the live set.
            for (page in TreeSet(this)) {
                if (page < startPage || page > endPage) {
                    this.remove(page)
                }
            }
        }
        return true
    }

    override fun getKeyIndex(containerPath: String?): Int {
        return if (paged || matchesBracketedPattern(containerPath)) {
            super.getKeyIndex(containerPath)
        } else {
            // For paged root containers the server's total, not the local row count, is reported
            // as the size.
            hubDataSource.pagingContext.totalResults.toInt()
        }
    }

    /**
     * Here startIndex is a page number, since refreshCount passes startPage. With current page 1
     * and 20 per page, (root, 1, 50) is false and forces a reload, while (root, 3, 20) is true
     * only if page 3 is already in the selection. Local data, bracketed paths and non-root paths
     * are always valid.
     */
    override fun isValidRange(containerPath: String?, startIndex: Int, length: Int): Boolean {
        if (!paged && containerPath != null && rootNames.contains(containerPath) && !matchesBracketedPattern(containerPath)) {
            if (hubDataSource.pagingContext.currentPage == null || startIndex != hubDataSource.pagingContext.currentPage) {
                val selection = pageSelectionLiveData.value

                if (selection == null || !selection.contains(startIndex))
                    return false
            } else if (length > hubDataSource.pagingContext.resultsPerPage.toInt())
                return false
        }
        return true
    }

    override fun getDataStore(): DataValueTree = dataStore

    override fun findIndex(containerName: String?): Int {
        // In paged mode the page size is returned instead of a looked-up index.
        return if (paged) super.findIndex(containerName) else hubDataSource.pagingContext.resultsPerPage.toInt()
    }

    override fun refreshCount(activity: CoreBaseActivity,
                              containerPath: String,
                              startPage: Int,
                              resultsPerPage: Int,
                              reload: Boolean,
                              clear: Boolean,
                              isRetry: Boolean,
                              callback: ResultListener<Boolean>?) {
        // Either an explicit reload or a page that is not yet held triggers a request; otherwise
        // the callback reports success at once.
        if (reload || !isValidRange(containerPath, startPage, resultsPerPage)) {
            val requestCriteria = ExecuteApiFeed.ExecuteApiFeedRequestCriteria()
            requestCriteria.patientContexts = patient.patientContexts
            requestCriteria.apiFeedName = hubDataSource.name
            // The feed definition is deep-cloned so that the page, size and filters set for this
            // request do not change the stored hubDataSource.
            val clone = Cloner.standard().deepClone<APIHubDataSource>(hubDataSource)
            clone.pagingContext?.let { pagingContext ->
                pagingContext.currentPage = startPage
                pagingContext.resultsPerPage = resultsPerPage
            }
            customFilters?.let { clone.filterOptions = it }
            requestCriteria.apiSource = clone
            requestCriteria.documentId = this.documentId ?: ""

            val executeFeed = ExecuteApiFeed(patient, requestCriteria)
            executeFeed.apiControl.retryEnabled = isRetry
            executeFeed.apiControl.allowOffline = true
            // All requests run on one shared single-thread executor, so they execute one at a time
            // in submission order.
            executeFeed.callAsync(activity, ExecuteFeedCallback(clear, this, startPage, callback, activity, containerPath, resultsPerPage, reload), sharedExecutor)
            return
        }

        callback?.onResult(true)
    }

    /**
     * Holds every argument of the originating refreshCount call so the retry dialog can reissue
     * the same request.
     */
    private class ExecuteFeedCallback(private val clear: Boolean,
                                      private val owner: PatientApiDataSource,
                                      private val startPage: Int,
                                      private val callback: ResultListener<Boolean>?,
                                      private val activity: CoreBaseActivity,
                                      private val containerPath: String,
                                      private val resultsPerPage: Int,
                                      private val forceReload: Boolean) : ApiTask.ResultCallback<APIDataSourceData>() {
        override fun onSuccess(result: APIDataSourceData) {
            try {
                // Without a stored paging context the server's one is adopted whole; otherwise
                // only size, total and page count are copied, so the stored currentPage is left
                // unchanged.
                result.apiHubDataSource.pagingContext?.let { newPagingContext ->
                    if (owner.hubDataSource.pagingContext == null) {
                        owner.hubDataSource.pagingContext = newPagingContext
                        return@let
                    }
                    owner.hubDataSource.pagingContext.let { currentPagingContext ->
                        currentPagingContext.resultsPerPage = newPagingContext.resultsPerPage
                        currentPagingContext.totalResults = newPagingContext.totalResults
                        currentPagingContext.pages = newPagingContext.pages
                    }
                }
                val nextDataStore = DataValueConverter.fromValues(result.values)
                // With clear, the page selection is emptied. Loading a page other than the current
                // one rebuilds the store from nodeValues plus the result, while loading the
                // current page, or having no paging context, makes the result the new base and the
                // new store.
                if (clear) {
                    owner.pageSelectionLiveData.consumeValue { clear() }
                    owner.hubDataSource.pagingContext?.let { pagingContext->
                        if (pagingContext.currentPage == null
                            || startPage != pagingContext.currentPage.toInt()
                        ) {
                            owner.dataStore = DataValueConverter.createEmpty()
                            owner.dataStore.merge(owner.nodeValues)
                            owner.dataStore.merge(nextDataStore)
                            return@let
                        } else {
                            owner.nodeValues =
                                DataValueConverter.fromValues(result.values)
                            owner.dataStore = nextDataStore
                        }
                    } ?: run {
                        owner.nodeValues = DataValueConverter.fromValues(result.values)
                        owner.dataStore = nextDataStore
                    }
                } else {
                    // Without clear, the new rows are merged into the existing store and earlier
                    // pages are kept.
                    owner.dataStore.merge(nextDataStore)
                }
                // The page is recorded as loaded only after the store update succeeds; any
                // exception skips this and shows the retry dialog.
                owner.pageSelectionLiveData.consumeValue { add(startPage) }
                callback?.onResult(true)
                owner.notifyListeners(owner)
            } catch (e: Exception) {
                LogUtil.logException(HubFilterDataSource::class.java, e)
                showRetryDialog()
            }
        }

        /**
         * The retry dialog is shown before the default error handling runs, and its result is
         * returned unchanged.
         */
        override fun handleError(errorCode: Int, errorMsg: String, e: Exception): Boolean {
            showRetryDialog()
            return super.handleError(errorCode, errorMsg, e)
        }

        /**
         * Retry calls refreshCount again with the same arguments but with isRetry set to true;
         * Cancel just closes the dialog.
         */
        private fun showRetryDialog() {
            AlertDialog.Builder(activity)
                .setMessage("Cannot apply sorting and filtering at this time")
                .setPositiveButton("Retry") { _, _ ->
                    owner.refreshCount(activity,
                        containerPath,
                        startPage,
                        resultsPerPage,
                        forceReload,
                        clear,
                        true,
                        callback)
                }
                .setNegativeButton("Cancel", null)
                .show()

            // Failure is reported and the page is dropped from the selection straight away,
            // whether or not the user later retries.
            try {
                callback?.onResult(false)
                owner.pageSelectionLiveData.consumeValue { remove(startPage) }
            } catch (e: Exception) {
                LogUtil.logException(HubFilterDataSource::class.java, e)
            }
        }
    }

    companion object {
        /**
         * The thread pool is created on first request and shared by every instance of this class.
         */
        private val executor = lazy {
            Executors.newFixedThreadPool(1)
        }

        /**
         * A null path never matches; otherwise any "[" followed by at least one character and then
         * "]" counts.
         */
        private fun matchesBracketedPattern(input: String?): Boolean {
            return input?.let{
                Regex("\\[.+]").containsMatchIn(it)
            } ?: false
        }

        private val sharedExecutor: ExecutorService
            get() = executor.value
    }
}
