package unnamed

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ReflectiveApiTask
import com.belbemex.core.medwayordering.model.CatalogueItemsInfoResponse

/**
 * Fetches the information of one catalogue item, by the id its details give as their info link:
 * {catalogue items endpoint}/{id}/info under the Medway base URL.
 */
class CatalogueItemInfoFetcher(private val medwayCommBroker: MedwayOrderingBroker, private val infoId: String) :
        ReflectiveApiTask<CatalogueItemsInfoResponse>() {

    init {
        setCustomBroker(medwayCommBroker)
    }

    override fun call(broker: CommsBroker, params: HashMap<String, String>?, apiControl: ApiControl<CatalogueItemsInfoResponse>?): CatalogueItemsInfoResponse {
        return broker.getByUrl(broker.requestProperties.baseUrl + medwayCommBroker.model.mobileCatalogueItemsEndpoint + "/" + infoId + "/info", params, CatalogueItemsInfoResponse::class.java, null, apiControl)
    }
}
