/*
 * Removes a patient's portal registration by sending the patient contexts as a JSON body with an
 * HTTP DELETE. It builds a one-off ApiCall whose connection factory sets the method and writes the
 * body. The broker then executes that call and reads the reply as SaveInfo.
 */
package com.belbemex.core.communication.api.portal

import com.fasterxml.jackson.databind.type.TypeFactory
import com.belbemex.core.communication.ApiCall
import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.ApiTask
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.helpers.LogUtil
import com.belbemex.core.models.patient.PatientContexts
import com.belbemex.core.models.shared.SaveInfo
import com.belbemex.corex.helpers.toJson
import java.net.HttpURLConnection

class RemoveRegistration(val patientContexts: PatientContexts) : ApiTask<SaveInfo>() {

    override fun onApiCall(linkedHandler: ApiControl<SaveInfo>, broker: CommsBroker): SaveInfo? {
        // Throws if the contexts serialise to null, before any connection is opened.
        val json = patientContexts.toJson()!!

        val url = broker.buildUrl("Portal", "RemoveRegistration")
        val props = broker.requestProperties
        // This Jackson type tells the call how to read the response body.
        val type = TypeFactory.defaultInstance().constructType(SaveInfo::class.java)

        return broker.executeCall(object : ApiCall<SaveInfo>(url, json, props, type, linkedHandler) {
            override fun getHttpURLConnection(): HttpURLConnection {
                LogUtil.debug(this, "API Delete:$requestUri")
                val httpConn = createConnection(requestUri, properties)
                // A DELETE needs doOutput set before it can carry a body, and the connection is
                // returned with that body already written.
                httpConn.requestMethod = "DELETE"

                httpConn.doOutput = true

                try {
                    // use closes the stream even when write fails, and toByteArray encodes the
                    // JSON as UTF-8.
                    httpConn.outputStream.use { httpOutputStream ->
                        httpOutputStream.write(json.toByteArray())

                        httpOutputStream.flush()
                    }
                } catch (e: Exception) {
                    // Disconnecting before the rethrow means a failed write does not leave the
                    // connection open while the exception reaches the broker.
                    httpConn.disconnect()
                    throw e
                }

                return httpConn
            }
        })
    }
}
