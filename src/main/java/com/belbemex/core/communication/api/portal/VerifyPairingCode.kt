/*
 * Checks a pairing code with the portal by posting to Portal/VerifyPairingCode and returning the
 * Boolean that the broker reads from the reply.
 */
package com.belbemex.core.communication.api.portal

import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.ParameterApiTask

class VerifyPairingCode(val pairingCode: String) : ParameterApiTask<String, Boolean>(pairingCode) {

    override fun call(broker: CommsBroker, parameter: String, apiControl: ApiControl<Boolean>): Boolean {
        // The code travels both as the pairingCode query parameter and as the posted body, since
        // parameter holds the same value.
        val path = broker.buildUrl("Portal", "VerifyPairingCode") + "?pairingCode=" + pairingCode

        return broker.postByUrl(path, parameter, Boolean::class.java, null, apiControl)
    }
}
