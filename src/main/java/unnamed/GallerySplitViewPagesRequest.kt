/*
 * Requests page 1 of a gallery split view, then adds one request per further page once the first
 * response gives the page count.
 */
package unnamed

import com.belbemex.core.communication.ApiJob
import com.belbemex.core.models.components.containers.GallerySplitViewModel
import com.belbemex.core.models.hub.HubCollectionResults
import com.belbemex.core.models.patient.PatientSearchResult

class GallerySplitViewPagesRequest(
        patient :PatientSearchResult,
        gallerySplitViewModel: GallerySplitViewModel,
        level:Int
) : GallerySplitViewRequest(patient, gallerySplitViewModel, 1, level) {

    override fun createChildren(parent: HubCollectionResults?): List<ApiJob<*>> {
        val result = super.createChildren(parent).toMutableList()
        if(parent == null){
            return result
        }
        // With pages = 3 this appends requests for pages 2 and 3; a count of 1 or less makes the
        // range empty, so only the inherited children remain.
        val totalPages: Int = parent.searchCriteria.pages
        (2 .. totalPages)
                .mapTo(result){
                    GallerySplitViewRequest(patient, galleryLayoutContainer, it, level)
                }

        return result
    }
}
