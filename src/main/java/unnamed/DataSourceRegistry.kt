/*
 * Builds and holds the data sources for one document or hub item, and routes value and path
 * lookups to the right one. The Factory's create fills `dataSources` in a fixed order: the hub
 * values source first, then API sources, then hub sources, with a default source only when none
 * were added. Lookups walk several stores by priority: the edit-mode store, the filter sources,
 * the lazily built reference store (only for saved documents) and then every data source. The
 * edit-mode store is built on demand and cached until cleared. Two `DefaultDataSource` instances
 * stand in when a path is empty.
 */
package unnamed

import android.view.View
import com.belbemex.core.communication.ApiTask
import com.belbemex.core.helpers.threading.ResultListener
import com.belbemex.core.models.base.DataValue
import com.belbemex.core.models.components.countcomponent.LocalDiscriminator
import com.belbemex.core.models.datasource.HubDataSourceResult
import com.belbemex.core.models.datasource.RemoteCountResult
import com.belbemex.core.models.document.DocumentState
import com.belbemex.core.models.hub.HubCollectionItem
import com.belbemex.core.models.hub.HubData
import com.belbemex.core.models.hub.apidatasource.APIDataSourceData
import com.belbemex.core.models.patient.PatientSearchResult
import com.belbemex.core.ui.CoreBaseActivity
import com.belbemex.core.ui.filter.FilterColours
import com.belbemex.core.ui.filter.HasFilterView
import com.belbemex.core.ui.filter.LocalDataFilteringActivity
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

class DataSourceRegistry {

    /**
     * Only addValuesSource adds here, so each entry is also in `dataSources`; lookups check these
     * before the general list.
     */
    val filterSources = arrayListOf<FilterDataSource>()

    /** -- Group: Data store fields -- */
    private var hubData : HubData? = null

    /**
     * List order sets lookup priority, because each finder returns the first source that contains
     * the path.
     */
    val dataSources = arrayListOf<DataSourceBase>()

    /**
     * Adds an API-backed data source for `apiSource`.
     */
    private fun addApiDataSource(
        apiSource: APIDataSourceData,
        patientData: PatientSearchResult,
        hubData: HubData?
    ) {
        val id = hubData?.id
        // The id is null when no hub data is given.
        val ds = PatientApiDataSource(apiSource, patientData,id)
        // Not filtering, so createEditModeData never copies this source's values into the
        // edit-mode store.
        ds.isFiltering = false
        ds.setHubData(hubData)
        dataSources += ds
    }


    /**
     * Registers a Hub-backed data source.
     */
    private fun addHubDataSource(hubResult: HubDataSourceResult, patientData: PatientSearchResult, hubData: HubData?) {
        val ds = HubFilterDataSource(hubResult, patientData)
        ds.setHubData(hubData)
        dataSources += ds
    }

    /**
     * Adds a default filter-backed store when no sources are configured.
     */
    private fun addDefaultSource(hubData: HubData?) {
        val ds = FilterDataSource(arrayListOf())
        // Filtering but built from an empty list, so it adds no values to the edit-mode store.
        ds.isFiltering = true
        ds.setHubData(hubData)
        dataSources += ds
    }

    /**
     * Creates or refreshes the edit-mode data store from all filterable sources.
     */
    fun createEditModeData(): IndexedDataStore {
        // `also` stores the new instance in the field before it is filled, so each call replaces
        // any earlier edit-mode store.
        val editModeData = IndexedDataStore("EditModeData").also {
            this.editModeData = it
        }

        editModeData.setHubData(hubData)
        dataSources
            .filter { it.isFiltering }
            .forEach {
                // Only sources flagged as filtering reach here; each one's flattened values are
                // passed to setValues on the same store, in list order.
                val dataStore = it.dataStore
                val newData = dataStore.flatten(false)
                editModeData.setValues(newData)
            }

        return editModeData
    }

    fun addListener(listener: DataSourceBase.Listener) {
        dataSources.forEach { it.addListener(listener) }
    }


    /**
     * The source goes into both lists, so path lookups find it through `filterSources` first.
     */
    fun addValuesSource(hubData: HubData) {
        val ds = FilterDataSource(hubData.values)
        ds.isFiltering = true
        ds.setHubData(hubData)
        dataSources.add(ds)

        filterSources.add(ds)
    }

    fun clearEditModeData() {
        // The next call to currentEditModeData rebuilds the store from the current sources.
        editModeData = null
    }

    fun allSources(): Set<DataSourceBase> {
        // A set, so filter sources (also held in `dataSources`) appear once; reading
        // `referenceDataStore` here builds it if it was not yet built.
        return HashSet<DataSourceBase>().apply {
            addAll(dataSources)
            add(referenceDataStore)
            editModeData?.let { add(it) }
        }
    }

    fun currentEditModeData(): IndexedDataStore {
        return editModeData ?: createEditModeData()
    }
    /**
     * Null until createEditModeData runs, and null again after clearEditModeData.
     */
    private var editModeData: IndexedDataStore? = null

    inner class DefaultDataSource(private val flagged: Boolean) : ApiDataSource {
        /**
         * Counts down one finished refresh and reports success once all have finished.
         */
        private fun onPartComplete(
            countdown: AtomicInteger,
            callback: ResultListener<Boolean>?,
            success: Boolean?
        ) {
            // The callback receives true once the last refresh reports back, whatever the
            // `success` values were; if any source never calls back, the callback never fires.
            if (countdown.decrementAndGet() == 0) {
                callback?.onResult(true)
            }
        }

        override fun getValue(absolutePath: String): DataValue? {
            return if (flagged) {
                referenceDataStore.getValue(absolutePath)
            } else {
                // Sources are asked in list order and the search stops at the first non-null
                // value.
                dataSources.asSequence()
                    .mapNotNull { it.getValue(absolutePath) }
                    .firstOrNull()
            }
        }

        override fun clearCache() = Unit

        override fun refreshCount(
            coreBaseActivity: CoreBaseActivity,
            containerPath: String,
            startPage: Int,
            resultsPerPage: Int,
            reload: Boolean,
            clear: Boolean,
            isRetry: Boolean,
            callback: ResultListener<Boolean>?
        ) {
            // The countdown starts at the source count. With no sources, the callback is invoked
            // at once.
            if (dataSources.isEmpty()) {
                callback?.onResult(true)
                return
            }
            // Shared by every per-source callback. With 3 sources the count goes 3→2→1→0, and only
            // the third completion reports to `callback`; the atomic decrement keeps the count
            // right if completions overlap.
            val remaining = AtomicInteger(dataSources.size)
            dataSources.forEach { dataSource ->
                dataSource.refreshCount(
                    coreBaseActivity,
                    containerPath,
                    startPage,
                    resultsPerPage,
                    reload,
                    true,
                    isRetry,
                    ResultListener { onPartComplete(remaining, callback, it) }
                )
            }
        }

        override fun isValidRange(containerPath: String, page: Int, resultsPerPage: Int): Boolean = true

        override fun getCountsMap(
            containerPath: String,
            orderByProperty: String,
            orderByType: String,
            ascending: String
        ): HashMap<Int, Int>? = null

        override fun fetchRemoteCounts(
            activity: CoreBaseActivity,
            localDiscriminators: List<LocalDiscriminator>,
            containerPath: String,
            resultCallback: ResultListener<RemoteCountResult>
        ) = Unit

        override fun isFiltering(): Boolean = true

        override fun isAvailable(): Boolean = false

        override fun startFilterActivity(
            activity: CoreBaseActivity,
            containerPath: String,
            filteredResultCallback: ResultListener<LocalDataFilteringActivity.FilterResult>
        ) = Unit

        override fun isLocked(containerPath: String): Boolean = false

        override fun getKeyIndex(containerPath: String): Int = -1

        override fun createFilterView(
            coreBaseActivity: CoreBaseActivity,
            colours: FilterColours?,
            onClickListener: View.OnClickListener
        ): HasFilterView? = null

        override fun isSynced(): Boolean = false

        override fun createTask(
            localDiscriminators: List<LocalDiscriminator>,
            containerPath: String
        ): ApiTask<*>? = null

        override fun findIndex(containerPath: String): Int = -1

        override fun isRefreshing(): Boolean = false

        override fun isReadOnly(): Boolean = false

        override fun hasValue(containerPath: String): Boolean = false

        override fun isValid(containerPath: String): Boolean = false

        override fun findPositions(
            containerPath: String,
            valueType: Int,
            property: String,
            operator: Int,
            value: String
        ): List<Int>? = null

        override fun runWithActivity(activity: CoreBaseActivity, onFilterUpdatedCallback: Runnable) = Unit

        override fun canEdit(): Boolean = false

        override fun isOffline(): Boolean = false

        override fun matches(
            containerPath: String,
            startPage: Int,
            endPage: Int,
            resultsPerPage: Int
        ): Boolean = false

        /**
         * No backing tree, so callers get null rather than stored values.
         */
        override fun getDataStore(): DataValueTree? = null
    }



    /**
     * Priority for a non-empty path: edit-mode store, filter sources, reference store (when
     * `fallback` and the document is saved), the source named `dataSourceName`, any data source,
     * then the edit-mode store in edit mode.
     */
    fun findSourceWithFallback(
        containerPath: String?,
        isEditMode: Boolean,
        fallback: Boolean,
        dataSourceName: String?
    ): ApiDataSource? {
        if (containerPath.isNullOrEmpty()) {
            if (isEditMode && editModeData != null) {
                return editModeData
            }
            return if (fallback) flaggedNullSource else plainNullSource
        }

        // The edit-mode store is checked with PathUtil.toLookupKey(containerPath). The other
        // stores below are checked with the raw path.
        if (isEditMode && editModeData != null && editModeData!!.containsKey(PathUtil.toLookupKey(containerPath))) {
            return editModeData
        }

        for (i in filterSources.indices) {
            val dataSource = filterSources[i]
            if (dataSource.containsKey(containerPath)) {
                return dataSource
            }
        }

        // For example, path "a" with `fallback` true on a saved document returns the reference
        // store whenever no filter source holds "a", even if a data source does.
        if (fallback && isDocumentSaved()) {
            return referenceDataStore
        }

        // When a name is given, its lookup decides the result: no path scan follows, and a name
        // with no match gives null rather than the edit-mode store.
        if (dataSourceName != null) {
            return findByDataSourceName(dataSourceName)
        }

        for (i in dataSources.indices) {
            val dataSource = dataSources[i]
            if (dataSource.containsKey(containerPath)) {
                return dataSource
            }
        }
        
        // Edit mode falls back to the edit-mode store even though it lacks the path; it may still
        // be null if never built.
        return if (isEditMode) editModeData else null
    }

    /**
     * Same priority as findSourceWithFallback, but a source matches only when getValue returns
     * non-null, an empty path gives null, and no name lookup is done.
     */
    fun findFilterOrSource(valuePath: String?, requireSiteWide : Boolean, query : Boolean): ApiDataSource? {
        if (valuePath.isNullOrEmpty()) return null;

        // `requireSiteWide` makes the edit-mode store win over every other source when it holds a
        // value.
        if (requireSiteWide && editModeData?.getValue(valuePath) != null) {
            return editModeData
        }

        val filterSource = filterSources.find { it.getValue(valuePath) != null }
        if(filterSource != null) return filterSource

        // `query` on a saved document sends the path to the reference store ahead of the general
        // data sources.
        if(query && isDocumentSaved()) {
            return referenceDataStore
        }

        val source = dataSources.find { it.getValue(valuePath) != null }
        // With no match, `requireSiteWide` still returns the edit-mode store, which may be null.
        return source ?: if(requireSiteWide) editModeData else null
    }

    @Deprecated("")
    fun findSource(valuePath: String?, isSiteReview : Boolean): ApiDataSource? {
        if (!valuePath.isNullOrEmpty()) {
            if (isSiteReview && editModeData != null && editModeData!!.containsKey(
                    PathUtil.toLookupKey(
                        valuePath
                    )
                )
            ) {
                return editModeData
            }
            for (i in dataSources.indices) {
                val dataSource = dataSources[i]
                if (dataSource.containsKey(valuePath)) {
                    return dataSource
                }
            }
            return null
        }
        if (isSiteReview && editModeData != null) {
            return editModeData
        }
        return plainNullSource
    }

    /**
     * Matches on `label` exactly; with duplicate labels the earliest source in the list wins.
     */
    fun findByDataSourceName(dataSourceName: String): ApiDataSource? {
        for (i in dataSources.indices) {
            val dataSource = dataSources[i]
            if (dataSourceName == dataSource.label) {
                return dataSource
            }
        }
        return null
    }

    /**
     * Built once per registry on first use; an inner-class instance, so it reads this registry's
     * current `dataSources`.
     */
    private val plainNullSource: ApiDataSource by lazy {
        DefaultDataSource(false)
    }


    private val flaggedNullSource: ApiDataSource by lazy {
        DefaultDataSource(true)
    }

    /**
     * Reads `hubData` at first access, so it must be first used after create has set it; with no
     * hub data it stays empty.
     */
    val referenceDataStore: IndexedDataStore by lazy {
        val ref= IndexedDataStore("ReferenceData")
        ref.isFiltering = false
        hubData?.apply {
            ref.setHubData(this)
            ref.setValues(this.referenceData)
        }
        ref
    }

    fun isDocumentSaved(): Boolean {
        val hub = this.hubData
        // Saved means hub data exists, has a non-empty id and is in any state other than DRAFT.
        return hub != null && !hub.id.isNullOrEmpty() && hub.documentState != DocumentState.DRAFT
    }

    companion object Factory {
        /**
         * Builds a registry from the given hub data and data sources.
         */
        @JvmStatic
        fun create(
            hubData: HubData?,
            dataSourceData: List<HubDataSourceResult>?,
            apiDataSourceData: List<APIDataSourceData>?,
            patientData: PatientSearchResult?
        ): DataSourceRegistry {
            val registry = DataSourceRegistry()
            registry.hubData = hubData
            // With no patient the registry keeps the hub data but gets no sources at all, not even
            // the default one.
            val safePatient = patientData ?: return registry
            if (hubData?.values != null) {
                registry.addValuesSource(hubData)
            }
            apiDataSourceData?.forEach { apiSource ->
                registry.addApiDataSource(apiSource, safePatient, hubData)
            }
            dataSourceData?.forEach { hubSource ->
                registry.addHubDataSource(hubSource, safePatient, hubData)
            }

            // The default source is added only when the values, API and hub sources together added
            // nothing.
            if(registry.dataSources.isEmpty()) {
                registry.addDefaultSource(hubData)
            }

            return registry
        }

        /**
         * Convenience factory using the current patient search result from ServiceLocator.
         */
        @JvmStatic
        fun createDefault(): DataSourceRegistry {
            // Hub data is null, so the result has only the default source (or none without a
            // patient), and isDocumentSaved is false.
            val patientData = ServiceLocator.getInstance().currentPatient
            return create(
                hubData = null,
                dataSourceData = null,
                apiDataSourceData = null,
                patientData = patientData
            )
        }

        /**
         * Convenience factory using the given patient data and collection item.
         */
        @JvmStatic
        fun createForItem(collectionItem: HubCollectionItem, patientData : PatientSearchResult?): DataSourceRegistry {
            // Takes the hub data and both source lists from the item; null lists add nothing.
            val hubData = collectionItem.data
            val apiDataSourceData = collectionItem.apiDataSourceData
            val dataSourceData = collectionItem.dataSourceData
            return create(
                hubData = hubData,
                dataSourceData = dataSourceData,
                apiDataSourceData = apiDataSourceData,
                patientData = patientData,
            )
        }
    }
}
