/*
 * Caches pages of HubDataSource values in a local database, one set per user, patient and order,
 * using the storage of DataValueDbHelper. queryPage turns a page number into an index range and a
 * page count. saveResult writes a fetched result's values back. keyToString decides which data
 * sources share cached rows. The companion object hands out one weakly held, open instance per
 * UserId.
 */
package unnamed

import android.content.Context
import com.facebook.crypto.exception.CryptoInitializationException
import com.belbemex.core.models.datasource.HubDataSource
import com.belbemex.core.models.datasource.HubDataSourceRequest
import com.belbemex.core.models.datasource.HubDataSourceResult
import com.belbemex.core.models.patient.PatientSearchResult
import com.belbemex.core.security.UserId
import java.lang.ref.WeakReference
import java.sql.SQLException

public class HubDataSourceCache(context: Context) : DataValueDbHelper<HubDataSource>(context) {

    @Throws(SQLException::class)
    fun queryPage(parameter: HubDataSourceRequest, userId: UserId, patient: PatientSearchResult, order: Int): HubDataSourceResult {
        val dataSource = parameter.dataSource
        val requestPage = parameter.page
        // A missing dataSource or pageSize throws a NullPointerException here.
        val pageSize = dataSource?.pageSize!!

        // Pages start at 1: page 2 with pageSize 20 gives fromIndex 20 and toIndex 40, and
        // loadValues is asked for 20 through 39.
        val toIndex = requestPage * pageSize
        val fromIndex = toIndex - pageSize
        val totalResults = nextIndex(dataSource, userId, patient, order)
        // Example: 45 results with pageSize 20 gives 2.25, rounded up to 3 pages.
        val totalPages = Math.ceil((totalResults * 1f / pageSize).toDouble()).toInt()

        val pageData = loadValues(dataSource, userId, patient, order, fromIndex, toIndex - 1)

        val result = HubDataSourceResult()
        result.dataSource = dataSource
        result.page = requestPage
        result.totalPages = totalPages
        result.totalResults = totalResults
        result.values = pageData
        return result

    }

    @Throws(CryptoInitializationException::class)
    fun saveResult(hubDataSourceResult: HubDataSourceResult, userId: UserId, patient: PatientSearchResult, order: Int)
    {
        val dataSource = hubDataSourceResult.dataSource
        val values = hubDataSourceResult.values

        // A result without values throws a NullPointerException before anything is saved.
        saveValues(dataSource, values!!, userId, patient, order)

    }

    /**
     * The key joins the name, redactedFilter and each mapping's fields with no separators, so two
     * sources that agree on all of these read and write the same cached rows.
     */
    override fun keyToString(key: HubDataSource): String {
        val sb = StringBuilder()
        sb.append(key.name)
        sb.append(key.redactedFilter)
        if (key.mappings != null) {
            for (mapping in key.mappings) {
                sb.append(mapping.dataDictionaryId)
                sb.append(mapping.path)
                sb.append(mapping.restrictOperation)
                sb.append(mapping.restrictValue)
                sb.append(mapping.sortOrder)
                sb.append(mapping.sortOperation)
            }
        }
        return sb.toString()
    }

    companion object FACTORY {

        /**
         * Weak references let an unused instance be garbage-collected; getInstance then builds a
         * new one.
         */
        private val instances = HashMap<UserId, WeakReference<HubDataSourceCache>>()

        @Synchronized
        fun getInstance(context: Context, userId: UserId): HubDataSourceCache {
            val dataSources = instances[userId]
            var dataSourceCache = dataSources?.get()

            if (dataSourceCache == null || !dataSourceCache.isOpen) {
                dataSourceCache = HubDataSourceCache(context.applicationContext)
                instances[userId] = WeakReference(dataSourceCache)
            }

            return dataSourceCache
        }

        fun clearDatabase(context: Context) {
            // A separate helper is used here, not the cached per-user instances.
            val dbHelper = HubDataSourceCache(context)
            dbHelper.recreateTables()
        }
    }
}
