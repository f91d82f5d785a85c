package unnamed

import android.content.Context
import com.belbemex.core.configuration.CoreApplication
import com.belbemex.core.helpers.persistence.entity.FileDBIndex
import com.belbemex.core.helpers.persistence.entity.SchemaCacheDBIndex
import com.belbemex.core.models.base.detailview.HubDetail
import com.belbemex.core.models.hub.HubLayout

/**
 * Hub summary layouts and detail views kept on the device, keyed by hub id and the server's view
 * key. Their keys go with each hub search, so the server leaves held views out of its reply
 * (see HubCollectionCache). Layouts are schema, not patient data, so the files are not encrypted.
 */
class HubViewCache private constructor(context: Context)
    : OrmDatabaseHelper<SchemaCacheDBIndex>(context, "schema_cache.db", 1, SchemaCacheDBIndex::class.java) {

    fun putSummaryLayout(hubId: String, key: String, layout: HubLayout) {
        write(SchemaCacheDBIndex(hubId, SUMMARY, key), layout)
    }

    fun putDetailView(hubId: String, key: String, detail: HubDetail) {
        write(SchemaCacheDBIndex(hubId, DETAIL, key), detail)
    }

    fun getSummaryLayout(hubId: String, key: String): HubLayout? {
        return read(SchemaCacheDBIndex(hubId, SUMMARY, key), HubLayout::class.java)
    }

    fun getDetailView(hubId: String, key: String): HubDetail? {
        return read(SchemaCacheDBIndex(hubId, DETAIL, key), HubDetail::class.java)
    }

    fun getSummaryViewKeys(hubId: String): List<String> = viewKeys(hubId, SUMMARY)

    fun getDetailViewKeys(hubId: String): List<String> = viewKeys(hubId, DETAIL)

    private fun viewKeys(hubId: String, viewType: Int): List<String> {
        return indexDao.queryBuilder().where()
                .eq(FileDBIndex.COL_QUERY_KEY, SchemaCacheDBIndex.createKey(hubId, viewType))
                .query()
                .map { it.cachedViewKey }
    }

    companion object {
        private const val SUMMARY = 0
        private const val DETAIL = 1

        val instance: HubViewCache by lazy { HubViewCache(CoreApplication.getAppContext()) }

        fun clearAll() {
            instance.clearDatabase()
        }
    }
}
