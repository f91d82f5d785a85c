/*
 * Fetches the infection-risk list for the broker's current episode with a GET request and
 * deserialises the reply through Jackson into InfectionRiskItem objects.
 */
package unnamed

import com.fasterxml.jackson.databind.type.TypeFactory
import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ReflectiveApiTask
import com.belbemex.core.medwayordering.model.InfectionRiskItem

class InfectionRiskFetcher(medwayCommBroker: MedwayOrderingBroker) : ReflectiveApiTask<List<InfectionRiskItem>>() {
    private val broker: MedwayOrderingBroker

    override fun call(broker: CommsBroker, parameters: HashMap<String, String>, apiControl: ApiControl<List<InfectionRiskItem>>): List<InfectionRiskItem> {
        // The broker parameter supplies the base URL and transport. The stored field this.broker
        // supplies the endpoint template and the episode id that fills its {episodeId}
        // placeholder.
        return broker.executeGet(
                broker.requestProperties.baseUrl + this.broker.model.infectionRisksEndpoint.replace("{episodeId}", this.broker.episodeId),
                parameters,
                TypeFactory.defaultInstance().constructCollectionLikeType(List::class.java, InfectionRiskItem::class.java),
                null,
                apiControl
        )
    }

    init {
        broker = medwayCommBroker
        setCustomBroker(medwayCommBroker)
    }
}
