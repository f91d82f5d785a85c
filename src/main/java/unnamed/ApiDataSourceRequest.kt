package unnamed

import com.belbemex.core.communication.ApiJob
import com.belbemex.core.communication.ApiTask
import com.belbemex.core.communication.api.apidatafeeds.ExecuteApiFeed
import com.belbemex.core.models.hub.apidatasource.APIDataSourceData
import com.belbemex.core.models.hub.apidatasource.APIHubDataSource
import com.belbemex.core.models.patient.PatientSearchResult
import com.rits.cloning.Cloner

/**
 * A briefcase job that stores one page of an API data source for the patient (through
 * ExecuteApiFeed's offline cache), then the images its values name.
 */
class ApiDataSourceRequest(
        private val patient: PatientSearchResult,
        private val source: APIHubDataSource,
        private val dataId: String?,
        private val page: Int,
        private val depth: Int,
) : ApiJob<APIDataSourceData>() {

    override fun getKey(): String = "${source.id}:${dataId ?: ""}:$page:${patient.patientContexts.rapportId}"

    override fun createTask(): ApiTask<APIDataSourceData> {
        // The page is set on a copy, so the source held by the hub collection keeps its page.
        val clone = Cloner.standard().deepClone(source)
        clone.pagingContext?.currentPage = page
        val criteria = ExecuteApiFeed.ExecuteApiFeedRequestCriteria()
        criteria.patientContexts = patient.patientContexts
        criteria.apiFeedName = source.name
        criteria.documentId = dataId ?: ""
        criteria.apiSource = clone
        return ExecuteApiFeed(patient, criteria)
    }

    override fun createChildren(rootResult: APIDataSourceData?): List<ApiJob<*>>? {
        val jobs = ArrayList<ApiJob<*>>()
        ImageDownloader.queueImageDownloads(jobs, rootResult?.values, broker.requestProperties.userId)
        return jobs
    }

    companion object {
        /**
         * Queues the requests an API source needs beyond its pages. The pages' rows are only seen
         * by the page jobs, which queue their images; the source itself names no other request,
         * so nothing is added here.
         */
        fun addDependentRequests(patient: PatientSearchResult, source: APIHubDataSource, jobs: MutableList<ApiJob<*>>, depth: Int) {
        }
    }
}
