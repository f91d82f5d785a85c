package unnamed

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ReflectiveApiTask
import com.belbemex.core.medwayordering.model.CatalogueItemsInfoResponse

/**
 * Fetches the information page of one catalogue item: the item's hasInfoLink id under the
 * catalogue endpoint, e.g. "catalogueitems" and "fbc-info" give baseUrl + "catalogueitems/fbc-info/info".
 */
class CatalogueItemInfoFetcher(private val medwayCommBroker: MedwayOrderingBroker, private val infoId: String) : ReflectiveApiTask<CatalogueItemsInfoResponse>() {

    init {
        setCustomBroker(medwayCommBroker)
    }

    override fun call(broker: CommsBroker, params: HashMap<String, String>?, apiControl: ApiControl<CatalogueItemsInfoResponse>?): CatalogueItemsInfoResponse {
        val url = broker.requestProperties.baseUrl + medwayCommBroker.model.mobileCatalogueItemsEndpoint + "/" + infoId + "/info"
        return broker.getByUrl(url, params, CatalogueItemsInfoResponse::class.java, null, apiControl)
    }
}
