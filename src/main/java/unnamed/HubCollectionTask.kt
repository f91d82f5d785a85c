package unnamed

import com.belbemex.core.communication.ApiJob
import com.belbemex.core.communication.ApiTask
import com.belbemex.core.communication.api.hubdata.GetHubCollectionByDataId
import com.belbemex.core.models.hub.HubCollectionResults
import com.belbemex.core.models.patient.PatientSearchResult

/**
 * A briefcase job that stores one gallery item's hub collection, fetched by its data id.
 */
class HubCollectionTask(
        private val patient: PatientSearchResult,
        private val dataId: String,
        private val hubSchemaId: String,
        private val level: Int,
) : ApiJob<HubCollectionResults>() {

    override fun getKey(): String = "$hubSchemaId:$dataId"

    override fun createTask(): ApiTask<HubCollectionResults> =
            GetHubCollectionByDataId(patient.patientContexts, dataId, hubSchemaId)

    override fun createChildren(rootResult: HubCollectionResults?): List<ApiJob<*>>? = null
}
