/*
 * Fetches a private file by reference and writes its Content into a caller-supplied OutputStream
 * instead of returning the content in memory. The constructor wraps the reference in a
 * GetFileRequest and raises the timeout. The init block installs a call factory whose GET and POST
 * calls both route the response body through readFileResponse. There, JsonCodec.readValue decodes
 * the response for requestUserId and sends the Content property to the stream. The other fields
 * are logged as JSON, and the output stream is closed once a read ends.
 */
package com.belbemex.core.communication.api.fileManagement

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.JavaType
import com.belbemex.core.communication.ApiCall
import com.belbemex.core.communication.ApiCallFactory
import com.belbemex.core.communication.ApiControl
import com.belbemex.core.communication.CommsBroker
import com.belbemex.core.communication.HttpGetCall
import com.belbemex.core.communication.HttpPostCall
import com.belbemex.core.communication.JsonCodec
import com.belbemex.core.communication.ParameterApiTask
import com.belbemex.core.helpers.JsonUtils
import com.belbemex.core.helpers.LogUtil
import com.belbemex.core.security.UserId

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class GetPrivate(fileReference: String, outputStream: OutputStream, requestUserId: UserId)
    : ParameterApiTask<GetPrivate.GetFileRequest, GetPrivate.GetFileResponse>(GetFileRequest(fileReference)) {

    class GetFileRequest(fileReference: String) {
        @JsonProperty("FileReference")
        var fileReference: String = fileReference
    }

    class GetFileResponse {
        @JsonProperty("Content")
        var content: String? = null
        @JsonProperty("FileExtension")
        var fileExtension: String? = null
        @JsonProperty("ErrorMessage")
        var errorMessage: String? = null
    }

    init {
        apiControl.timeoutMillis = 5 * 60 * 1000L // 5 minutes
        // Both verbs are overridden, so the body is streamed to the output stream whichever one
        // the broker picks.
        apiControl.callFactory = object : ApiCallFactory() {

            private fun readFileResponse(inputStream: InputStream): String {
                // Locking on the class object means only one read at a time runs across all
                // GetPrivate instances.
                synchronized(GetPrivate::class) {
                    try {
                        // use closes the caller's stream when reading ends, whether it succeeds or
                        // fails, so the stream serves one request only.
                        outputStream.use {
                            return JsonCodec.readValue(inputStream, GetFileResponse::class.java, requestUserId) {
                                // The callback returns the output stream for the Content property
                                // and null for every other property name.
                                if (it == CONTENT_PROPERTY) it.let { outputStream } else null
                            }.let {
                                // A null decode result is turned into an IOException, which the
                                // catch below wraps again with the same message.
                                if (it == null) throw IOException("GetPrivate: cannot decode json")
                                JsonUtils.toJson(it).also { log -> LogUtil.debug(this, log) }
                            }
                        }
                    } catch (ex: Throwable) {
                        LogUtil.logException(this, ex)
                        // Every failure, including errors that are not IOExceptions, is logged and
                        // then rethrown as an IOException that keeps the original as its cause.
                        throw IOException("GetPrivate: cannot decode json", ex)
                    }
                }
            }

            // The GET variant passes the builder through, while the POST variant below has none to
            // pass.
            override fun <Result> createGetApiCall(requestUri: String?, resultType: JavaType?, properties: CommsBroker.RequestProperties?, apiControl: ApiControl<Result>?, builder: StringBuilder?, parameterJson: String?): ApiCall<Result> {
                return object : HttpGetCall<Result>(
                    requestUri,
                    parameterJson,
                    properties,
                    resultType,
                    apiControl,
                    builder
                ) {
                    override fun readResponse(inputStream: InputStream) = readFileResponse(inputStream)
                }
            }

            override fun <Result> createPostApiCall(requestUri: String, resultType: JavaType, properties: CommsBroker.RequestProperties?, apiControl: ApiControl<Result>, parameterJson: String): ApiCall<Result> {
                return object : HttpPostCall<Result>(
                    requestUri,
                    parameterJson,
                    properties,
                    resultType,
                    apiControl
                ) {
                    override fun readResponse(inputStream: InputStream) = readFileResponse(inputStream)
                }
            }
        }
    }

    /**
     * The request is posted to FileManagement/GetPrivate, and the reply goes through the factory
     * installed in init.
     */
    override fun call(broker: CommsBroker, parameter: GetFileRequest, apiControl: ApiControl<GetFileResponse>): GetFileResponse {
        return broker.postByPathAsync("FileManagement", "GetPrivate", parameter, GetFileResponse::class.java, apiControl)
    }
}
