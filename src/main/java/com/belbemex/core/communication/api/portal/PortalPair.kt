/*
 * Posts the pairing claims to the Portal/Pair endpoint and returns the SaveInfo that the broker
 * reads from the reply.
 */
package com.belbemex.core.communication.api.portal

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask
import com.belbemex.core.models.shared.SaveInfo

class PortalPair(parameter: PairingClaims) : ParameterApiTask<PairingClaims, SaveInfo>(parameter) {

    /**
     * The claims are sent as the request body, and apiControl is passed to the broker unchanged.
     */
    override fun call(broker: CommsBroker, parameter: PairingClaims, apiControl: ApiControl<SaveInfo>): SaveInfo {
        val path = broker.buildUrl("Portal", "Pair")
        return broker.postByUrl(path, parameter, SaveInfo::class.java, null, apiControl)
    }
}
