/*
 * Fetches the order summary for one patient through the MedwayOrderingBroker, which init installs
 * as the task's custom broker.
 */
package unnamed

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ReflectiveApiTask
import com.belbemex.core.medwayordering.model.OrderSummary

class OrderSummaryCall(private val medwayCommBroker: MedwayOrderingBroker, private val patientId: String) : ReflectiveApiTask<OrderSummary?>() {

    init {
        setCustomBroker(medwayCommBroker)
    }

    override fun call(broker: CommsBroker, params: HashMap<String, String>?, apiControl: ApiControl<OrderSummary?>?): OrderSummary? {
        // The {patientId} placeholder in the endpoint is replaced case-sensitively, and the result
        // is appended to the broker's base URL.
        val url = broker.getRequestProperties().baseUrl + medwayCommBroker.model.orderedItemsByPatientEndpoint.replace("{patientId}", patientId, false)
        // The non-null cast throws if getByUrl returns null, so null is never returned.
        return broker.getByUrl(url, params, OrderSummary::class.java, null, apiControl) as OrderSummary
    }
}
