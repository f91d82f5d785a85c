package com.belbemex.core.communication

import com.fasterxml.jackson.databind.JavaType
import com.belbemex.core.helpers.JsonUtils
import com.belbemex.core.helpers.LogUtil
import java.net.HttpURLConnection

class PostOnlyApiCall<T : JsonCodec.FileParameters>(private val parameterClass: Class<T>) : ApiCallFactory() {

    override fun <Result> createGetApiCall(requestUri: String?,
                                           resultType: JavaType?,
                                           properties: CommsBroker.RequestProperties?,
                                           apiControl: ApiControl<Result>?,
                                           builder: StringBuilder?,
                                           parameterJson: String?)
            : ApiCall<Result> {
        // Any GET request made through this factory fails here with IllegalAccessException.
        throw IllegalAccessException("GET cannot be use in " + PostOnlyApiCall::class.java.simpleName)
    }

    override fun <Result> createPostApiCall(
            requestUri: String,
            resultType: JavaType,
            properties: CommsBroker.RequestProperties?,
            apiControl: ApiControl<Result>,
            parameterJson: String): ApiCall<Result> {
        // 30 minutes
        apiControl.timeoutMillis = 1800000L
        // The timeout is set on apiControl before the call is built, so the call is created with
        // the 30-minute value.
        return PostConnection(requestUri, parameterJson, properties, resultType, apiControl)
    }

    inner class PostConnection<Result>(private val requestUri: String, private val parameterJson: String, private val properties: CommsBroker.RequestProperties?, resultType: JavaType, apiControl: ApiControl<Result>)
        : ApiCall<Result>(requestUri, parameterJson, properties, resultType, apiControl) {

        /**
         * The request body is fully written and its stream closed before the connection is
         * returned to the caller.
         */
        private fun sendPost(parameters: T): HttpURLConnection {
            LogUtil.debug(this, "API POST:" + requestUri)
            val con = createConnection(requestUri, properties)
            con.useCaches = false
            con.doInput = true
            con.doOutput = true
            con.requestMethod = "POST"
            val out = con.outputStream

            // On any failure while writing, the stream is closed with its own errors ignored, the
            // connection is disconnected, and the original error is rethrown.
            try {
                JsonCodec.writeValue(parameters, out, parameterClass)
                out.close()
            } catch (e: Throwable) {
                runCatching { out.close() }
                con.disconnect()
                throw e
            }
            return con
        }

        override fun getHttpURLConnection(): HttpURLConnection {
            // The parameter JSON is turned back into a T because writeValue needs the object's
            // file property names and file paths.
            val parameters = JsonUtils.fromJson<T>(parameterJson, parameterClass)
            return sendPost(parameters)
        }
    }
}
