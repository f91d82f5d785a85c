package unnamed

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.QueryParam
import com.belbemex.core.communication.ReflectiveApiTask
import com.belbemex.core.medwayordering.model.SdiResponse

/**
 * Fetches the supplementary items (SDIs) the selected simple catalogue items need, for the
 * broker's episode type.
 */
class SimpleSdiRequest(private val medwayCommBroker: MedwayOrderingBroker, catalogueItemIds: List<String>) :
        ReflectiveApiTask<SdiResponse>() {

    @QueryParam("episodeType")
    private val episodeType: String = medwayCommBroker.episodeTypeId

    /**
     * The item ids joined with commas, e.g. "a,b,c".
     */
    @QueryParam("basketItems")
    private val basketItems: String = catalogueItemIds.joinToString(",")

    init {
        setCustomBroker(medwayCommBroker)
    }

    override fun call(broker: CommsBroker, params: HashMap<String, String>?, apiControl: ApiControl<SdiResponse>?): SdiResponse {
        return broker.getByUrl(broker.requestProperties.baseUrl + medwayCommBroker.model.orderSupplementaryItemsEndpoint,
                params, SdiResponse::class.java, null, apiControl)
    }
}
