/*
 * Fetches catalogue items from the ordering service through its own broker. The init block
 * registers that broker, the SiteID query parameter takes the broker's site id, and call issues a
 * GET to the base URL plus the model's catalogue endpoint.
 */
package unnamed

import com.fasterxml.jackson.databind.type.TypeFactory
import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.QueryParam
import com.belbemex.core.communication.ReflectiveApiTask
import com.belbemex.core.medwayordering.model.CatalogueItem

class MedwayCatalogueRequest(private val medwayCommBroker: MedwayOrderingBroker) : ReflectiveApiTask<List<CatalogueItem>>() {

    init {
        setCustomBroker(medwayCommBroker)
    }

    @QueryParam("SiteID")
    private var siteID = medwayCommBroker.siteId


    override fun call(broker: CommsBroker, sessionToken: HashMap<String, String>?, apiControl: ApiControl<List<CatalogueItem>>?): List<CatalogueItem> {

        // The Jackson collection type makes the response deserialize into a List of CatalogueItem.
        return broker.executeGet(broker.requestProperties.baseUrl + medwayCommBroker.model.mobileCatalogueItemsEndpoint,
                sessionToken, TypeFactory.defaultInstance().constructCollectionLikeType(List::class.java, CatalogueItem::class.java), null, apiControl
        )
    }
}
