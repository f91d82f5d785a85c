/*
 * Sends every GET and POST call built by the base factory through the caching broker. Each call
 * returned by the superclass is wrapped in a CachedApiCall that holds the broker passed to the
 * constructor.
 */
package com.belbemex.core.communication;

import com.fasterxml.jackson.databind.JavaType;

public class CachingRequestFactory extends ApiCallFactory {
	private final CachingCommsBroker cache;

	public CachingRequestFactory(CachingCommsBroker cache) {
		this.cache = cache;
	}

	/**
	 * Both overrides pass through here, so any new call type only needs to hand its base call in.
	 */
	private <Result> ApiCall<Result> wrapWithCache(ApiCall<Result> apiCall) {
		return new CachedApiCall<Result>(cache, apiCall);
	}

	@Override
	protected <Result> ApiCall<Result> createGetApiCall(String urlRoute, JavaType resultType, CommsBroker.RequestProperties properties, ApiControl<Result> control, StringBuilder query, String parString) {
		return wrapWithCache(super.createGetApiCall(urlRoute, resultType, properties, control, query, parString));
	}

	@Override
	protected <Result> ApiCall<Result> createPostApiCall(String urlRoute, JavaType resultType, CommsBroker.RequestProperties properties, ApiControl<Result> control, String parameterJson) {
		return wrapWithCache(super.createPostApiCall(urlRoute, resultType, properties, control, parameterJson));
	}
}
