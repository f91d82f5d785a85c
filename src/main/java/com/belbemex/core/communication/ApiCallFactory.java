/*
 * Builds the concrete GET or POST call for a request. ApiControl holds a replaceable factory, so a
 * subclass can return other ApiCall types.
 */
package com.belbemex.core.communication;

import com.fasterxml.jackson.databind.JavaType;

public class ApiCallFactory {

    /**
     * params, the query text built by the caller, goes to HttpGetCall along with parameterJson,
     * which ApiCall uses for logging.
     */
    protected <Result> ApiCall<Result> createGetApiCall(String requestUri, JavaType resultType,
                                                        CommsBroker.RequestProperties requestProperties,
                                                        ApiControl<Result> apiControl,
                                                        StringBuilder params, String parameterJson) {
        return new HttpGetCall<>(requestUri,parameterJson, requestProperties, resultType, apiControl, params);
    }

    /**
     * The POST call takes its body from parameterJson.
     */
    protected <Result> ApiCall<Result> createPostApiCall(String requestUri, JavaType resultType,
                                                         CommsBroker.RequestProperties requestProperties,
                                                         ApiControl<Result> apiControl,
                                                         String parameterJson) {
        return new HttpPostCall<>(requestUri, parameterJson, requestProperties, resultType, apiControl);
    }
}
