/*
 * Posts an OrdersRequest to a per-patient orders endpoint and returns the response as a String,
 * with retries off and a 60-second timeout.
 */
package unnamed

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask
import com.belbemex.core.medwayordering.model.OrdersRequest

class OrdersByPatientCall(
    private val commBroker: MedwayOrderingBroker,
    ordersRequest: OrdersRequest,
) : ParameterApiTask<OrdersRequest, String>(ordersRequest) {
    init {
        setCustomBroker(commBroker)
        with(apiControl) {
            retryEnabled = false
            timeoutMillis = 60_000L
        }
    }

    override fun call(broker: CommsBroker, parameter: OrdersRequest, apiControl: ApiControl<String>): String {
        // The base URL comes from the broker passed to call, while the endpoint template with its
        // {patientId} placeholder comes from commBroker's model.
        val fullEndpoint = broker.requestProperties.baseUrl +
                commBroker.model.ordersByPatientEndpoint.replace("{patientId}", parameter.patientData.patientID)
        return broker.postByUrl(fullEndpoint, parameter, String::class.java, null, apiControl)
    }
}
