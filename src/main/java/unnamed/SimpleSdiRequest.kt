package unnamed

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.QueryParam
import com.belbemex.core.communication.ReflectiveApiTask
import com.belbemex.core.medwayordering.model.SdiResponse

/**
 * Fetches the supplementary items (SDIs) that the given basket items ask for, sent as the
 * comma-joined basketItems query parameter.
 */
class SimpleSdiRequest(private val medwayCommBroker: MedwayOrderingBroker, basketItemIds: List<String>) : ReflectiveApiTask<SdiResponse>() {

    @QueryParam("basketItems")
    private val basketItems: String = basketItemIds.joinToString(",")

    init {
        setCustomBroker(medwayCommBroker)
    }

    override fun call(broker: CommsBroker, params: HashMap<String, String>?, apiControl: ApiControl<SdiResponse>?): SdiResponse {
        return broker.getByUrl(broker.requestProperties.baseUrl + medwayCommBroker.model.orderSupplementaryItemsEndpoint,
                params, SdiResponse::class.java, null, apiControl)
    }
}
