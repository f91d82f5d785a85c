/*
 * Requests the order priorities for a set of basket items. It sends the episode type and the
 * joined item ids through the @QueryParam fields and parses the reply as a list of OrderPriority.
 */
package unnamed

import com.fasterxml.jackson.databind.type.TypeFactory
import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.QueryParam
import com.belbemex.core.communication.ReflectiveApiTask
import com.belbemex.core.medwayordering.model.OrderPriority

class OrderPriorityFetcher(medwayCommBroker: MedwayOrderingBroker, basketItemIds: List<String>) : ReflectiveApiTask<List<OrderPriority>>() {
    private val broker: MedwayOrderingBroker

    @QueryParam("episodeType")
    private val episodeType: String

    @QueryParam("basketItems")
    private val basketItems: String

    override fun call(broker: CommsBroker, map: HashMap<String, String>?, apiControl: ApiControl<List<OrderPriority>>?): List<OrderPriority> {
        return broker.executeGet(
                broker.requestProperties.baseUrl + this.broker.model.orderPrioritiesEndpoint,
                map,
                TypeFactory.defaultInstance().constructCollectionLikeType(List::class.java, OrderPriority::class.java)
                        , null, apiControl
        )
    }

    init {
        broker = medwayCommBroker
        episodeType = medwayCommBroker.episodeTypeId
        // Joins the ids with commas, so ["a","b","c"] becomes "a,b,c" and a single id stays as it
        // is. An empty list makes reduce throw.
        basketItems = basketItemIds.reduce { acc: String, s: String -> "$acc,$s" }
        // Runs after the field is assigned, so the stored broker is passed on.
        setCustomBroker(broker)
    }
}
