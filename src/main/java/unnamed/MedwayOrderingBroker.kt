/*
 * Comms broker for the ordering service that sends each HTTP call with a bearer access token. Its
 * init installs MedwayHttpBroker as the call factory and takes the base URL from the model. The
 * factory builds GET and POST calls whose createConnection both go through openConnection, so the
 * headers are set in one place. The episode and site values are kept on the broker for requests
 * that use it.
 */
package unnamed

import com.fasterxml.jackson.databind.JavaType
import com.belbemex.core.communication.ApiCall
import com.belbemex.core.communication.ApiCallFactory
import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.HttpGetCall
import com.belbemex.core.communication.HttpPostCall
import com.belbemex.core.medwayordering.component.MedwayOrderingComponentModel
import java.net.HttpURLConnection
import java.net.URL

class MedwayOrderingBroker(
    val accessToken: String,
    val model: MedwayOrderingComponentModel,
    val episodeId: String,
    val episodeTypeId: String,
    val siteId: String?
) : CommsBroker() {

    init {
        // Installed at construction so every call this broker creates gets its connection from the
        // inner factory.
        setApiFactory(MedwayHttpBroker())
        requestProperties.baseUrl = model.baseURL
    }

    /**
     * An inner class, so openConnection can read the outer broker's accessToken.
     */
    inner class MedwayHttpBroker : ApiCallFactory() {
        override fun <Result> createGetApiCall(
            requestUri: String,
            resultType: JavaType,
            properties: RequestProperties?,
            apiControl: ApiControl<Result>?,
            sessionToken: StringBuilder?,
            requestPath: String?
        ): ApiCall<Result> {
            return GetApiCall(requestUri, requestPath, properties, resultType, apiControl, sessionToken)
        }

        override fun <Result> createPostApiCall(
            requestUri: String?,
            resultType: JavaType?,
            properties: RequestProperties?,
            apiControl: ApiControl<Result>?,
            requestPath: String?
        ): ApiCall<Result> {
            return PostApiCall(requestUri, requestPath, properties, resultType, apiControl)
        }

        /**
         * Sends Authorization as "Bearer " plus the token, declares JSON for both content and
         * accept types, turns off caching and enables input.
         */
        private fun openConnection(requestUri: String?): HttpURLConnection {
            val urlConnection = URL(requestUri).openConnection() as HttpURLConnection
            urlConnection.setRequestProperty("Authorization", "Bearer $accessToken")
            urlConnection.setRequestProperty("Content-Type", "application/json")
            urlConnection.setRequestProperty("Accept", "application/json")
            urlConnection.useCaches = false
            urlConnection.doInput = true

            return urlConnection
        }

        inner class GetApiCall<Result>(
            requestUri: String,
            requestPath: String?,
            properties: RequestProperties?,
            resultType: JavaType,
            apiControl: ApiControl<Result>?,
            builder: StringBuilder?
        ) : HttpGetCall<Result>(requestUri, requestPath, properties, resultType,apiControl,builder) {
            /**
             * Only the URI is used; the passed RequestProperties are not applied to the
             * connection.
             */
            override fun createConnection(requestUri: String?, properties: RequestProperties?): HttpURLConnection {
                return openConnection(requestUri)
            }

        }

        inner class PostApiCall<Result>(
            requestUri: String?,
            requestPath: String?,
            properties: RequestProperties?,
            resultType: JavaType?,
            apiControl: ApiControl<Result>?
        ) : HttpPostCall<Result>(requestUri, requestPath, properties, resultType, apiControl) {
            override fun createConnection(requestUri: String?, properties: RequestProperties?): HttpURLConnection {
                return openConnection(requestUri)
            }

        }
    }
}
