package unnamed

import com.belbemex.core.communication.ApiJob
import com.belbemex.core.communication.ApiTask
import com.belbemex.core.models.components.containers.GallerySplitViewModel
import com.belbemex.core.models.hub.HubCollectionResults
import com.belbemex.core.models.patient.PatientSearchResult

/**
 * A briefcase job that stores one page of a gallery split view's hub collection, then one
 * collection task per item on that page, one level deeper.
 */
open class GallerySplitViewRequest(
        protected val patient: PatientSearchResult,
        protected val galleryLayoutContainer: GallerySplitViewModel,
        private val page: Int,
        protected val level: Int,
) : ApiJob<HubCollectionResults>() {

    override fun getKey(): String = "${galleryLayoutContainer.instanceId}:$page"

    override fun createTask(): ApiTask<HubCollectionResults> =
            HubGalleryFragment.createRequest(galleryLayoutContainer, patient.patientContexts, page)

    override fun createChildren(parent: HubCollectionResults?): List<ApiJob<*>> {
        return parent?.result?.items
                ?.map { HubCollectionTask(patient, it.data.id, it.hubSchemaId, level + 1) }
                ?: ArrayList()
    }
}
