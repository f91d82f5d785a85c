/*
 * Loads a gallery layout container's hub collection and, once results arrive, spawns one
 * HubCollectionTask per returned item at the next level. The task is built by
 * GalleryLayoutComponent.buildCollectionRequest from the patient's contexts, and the container's
 * instance id keys the job.
 */
package unnamed

import com.belbemex.core.communication.ApiJob
import com.belbemex.core.communication.ApiTask
import com.belbemex.core.controllers.containers.GalleryLayoutComponent
import com.belbemex.core.models.components.containers.GalleryLayoutContainerModel
import com.belbemex.core.models.hub.HubCollectionResults
import com.belbemex.core.models.patient.PatientSearchResult

open class HubCollectionRequest(
        private val patient: PatientSearchResult,
        private val galleryLayoutContainerModel: GalleryLayoutContainerModel,
        private val level: Int,
) : ApiJob<HubCollectionResults>() {
    override fun createChildren(parent: HubCollectionResults?): List<ApiJob<*>> {
        // A null parent, result or item list yields an empty list, so the job creates no children.
        return parent?.result?.items
                ?.map { HubCollectionTask(patient, it.data.id, it.hubSchemaId, level + 1) }
                ?: ArrayList()
    }

    override fun getKey(): String {
        return galleryLayoutContainerModel.instanceId
    }

    override fun createTask(): ApiTask<HubCollectionResults> {
        return GalleryLayoutComponent.buildCollectionRequest(galleryLayoutContainerModel, patient.patientContexts)
    }
}
