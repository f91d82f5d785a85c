package com.belbemex.core.communication;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.rits.cloning.Cloner;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.InstallationId;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.SiteCodeNormalizer;
import com.belbemex.core.security.UserId;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;
import unnamed.AppPreferences;

/**
*
* These requests are made synchronously but clients are free to call them from a
* non-UI thread to get them running in parallel.
*
* Basic timeout and retry mechanism is employed.
*
*
*/
public class CommsBroker {
	/**
	 * Each broker has its own pool of five threads. After shutdown() the pool rejects new calls.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(5);
	/**
	 * The set is concurrent because calls add and remove futures from several threads while
	 * cancelPendingCalls iterates.
	 */
	private final Set<Future> pendingCalls = Collections.newSetFromMap(new ConcurrentHashMap<Future, Boolean>());
	private boolean logRequests = true;
	private RequestProperties requestProperties = new RequestProperties();
	private ApiCallFactory apiFactory = new ApiCallFactory();

	protected CommsBroker() {
	}

	/**
	 * Deep copy, so edits to the copy never reach this broker's properties.
	 */
	public RequestProperties copyRequestProperties() {
		return requestProperties.copy();

	}

	public void shutdown() {
		cancelPendingCalls();
		// After this, buildUrl and the setters throw NullPointerException.
		requestProperties=null;
		executor.shutdownNow();
	}

	/**
	 * @param controller API controller name
	 * @param action     name
	 * @param queryParam appended to the URL as query parameters
	 * @param resultType to create
	 * @param <Result>   generic result of the API endpoint
	 * @return the result of the API call
	 */
	public <Result> Result getByPath(String controller, String action, HashMap<String, String> queryParam, Class<Result> resultType) {
		String currentUrl = buildUrl(controller, action);
		return getByUrl(currentUrl, queryParam, resultType, null, null);
	}

	public <Result> Result getByPathAsync(String controller, String action, HashMap<String, String> queryParam, Class<Result> resultType, ApiControl<Result> apiControl) {
		String currentUrl = buildUrl(controller, action);
		return getByUrl(currentUrl, queryParam, resultType, null, apiControl);
	}

	@SneakyThrows
	public <Result> Result executeGet(String urlHttp, HashMap<String, String> queryParam, JavaType resultType, RequestProperties requestProperties, ApiControl<Result> apiControl) {
		StringBuilder sbUrl = new StringBuilder(urlHttp);
		String paramJson = "";

		// Keys are appended as given and values URL-encoded as UTF-8, in HashMap order: "a b&c"
		// goes as "a+b%26c". '%' and '+' stay as given, so a value its caller has encoded already
		// (ReflectiveApiTask) goes unchanged. A blank key is skipped but its '&' is still written.
		// For example, {" "="x", "a"="1"} can yield "?&a=1".
		if (null != queryParam && !queryParam.isEmpty()) {
			sbUrl.append("?");

			Set<Map.Entry<String, String>> entries = queryParam.entrySet();
			Iterator<Map.Entry<String, String>> iterator = entries.iterator();

			// next() comes before hasNext(), which relies on the non-empty check above.
			while (true) {
				Map.Entry<String, String> next = iterator.next();
				String key = next.getKey();
				String value = next.getValue();
				if (key.trim().length() > 0) {
					sbUrl.append(key);
					sbUrl.append("=");
					sbUrl.append(URLEncoder.encode(String.valueOf(value), "UTF-8").replace("%2B", "+").replace("%25", "%"));
				}
				if (iterator.hasNext()) {
					sbUrl.append("&");
				} else {
					break;
				}
			}
			// TreeMap sorts the keys, so paramJson does not depend on HashMap order: {b=2, a=1}
			// serializes with a before b. A null key throws here.
			TreeMap<String, String> objectTreeMap = new TreeMap<>(queryParam);
			paramJson = JsonUtils.toJson(objectTreeMap);
		}

		if (null == requestProperties) {
			// Falls back to the shared instance, not a copy.
			requestProperties = this.requestProperties;
		}

		if (null == apiControl) {
			// A no-op control, so nothing below ever sees a null apiControl.
			apiControl = new ApiControl<Result>() {
				@Override
				public void onFailure(int responseCode, String errorMessage, Exception exception) {
				}
			};
		}

		ApiCallFactory apiFactory = this.apiFactory;
		// A per-call factory replaces the broker's factory for this request only.
		if (null != apiControl.callFactory) {
			apiFactory = apiControl.callFactory;
		}
		ApiCall<Result> apiCall = apiFactory.createGetApiCall(urlHttp, resultType, requestProperties, apiControl, sbUrl, paramJson);
		return executeCall(apiCall);
	}

	public <Result> Result getByUrl(String apiUrl, HashMap<String, String> queryParam, Class<Result> resultType, RequestProperties requestProperties, ApiControl<Result> apiControl) {
		return executeGet(apiUrl, queryParam, TypeFactory.defaultInstance().constructType(resultType), requestProperties, apiControl);
	}

	public RequestProperties getRequestProperties() {
		return requestProperties;
	}


	public String buildUrl(String controller, String action) {
		// With baseUrl "b", buildUrl("Users", "Get") gives "b/Users/Get". A null baseUrl becomes
		// "null/Users/Get".
		return requestProperties.baseUrl + '/' + controller + '/' + action;
	}

	public <Parameter, Result> Result executePost(String apiUrl, Parameter parameter, JavaType resultType, RequestProperties requestProperties, ApiControl<Result> apiControl) {

		String jsonInput = JsonUtils.toJson(parameter);
		if (null == jsonInput) {
			// A parameter that serializes to null is sent as an empty body.
			jsonInput = "";
		}

		if (null == requestProperties) {
			requestProperties = this.requestProperties;
		}
		if (null == apiControl) {
			apiControl = new ApiControl<Result>() {
				@Override
				public void onFailure(int responseCode, String errorMessage, Exception exception) {
				}
			};
		}
		if (logRequests) {
			LogUtil.debug(this, jsonInput);
		}
		ApiCallFactory apiFactory = this.apiFactory;
		if (null != apiControl.callFactory) {
			apiFactory = apiControl.callFactory;
		}
		ApiCall<Result> apiCall = apiFactory.createPostApiCall(apiUrl, resultType, requestProperties, apiControl, jsonInput);
		return executeCall(apiCall);
	}

	public <Parameter, Result> Result postByUrl(String apiUrl, Parameter parameter, Class<Result> resultType, RequestProperties requestProperties, ApiControl<Result> apiControl) {
		return executePost(apiUrl, parameter, TypeFactory.defaultInstance().constructType(resultType), requestProperties, apiControl);
	}

	/**
	 * This methods blocks the calling thread while it executes the POST request.
	 *
	 * @param controller  API controller name
	 * @param action      name
	 * @param parameter   to bind to the POST body
	 * @param resultType  to create
	 * @param <Parameter> generic parameter of the API endpoint
	 * @param <Result>    generic result of the API endpoint
	 * @return the result of the API call
	 */
	public <Parameter, Result> Result postByPath(String controller, String action, Parameter parameter, Class<Result> resultType) {
		return postByUrl(buildUrl(controller, action), parameter, resultType, null, null);
	}

	public <Parameter, Result> Result postByPathAsync(String controller, String action, Parameter parameter, Class<Result> resultType, ApiControl<Result> apiControl) {
		return postByUrl(buildUrl(controller, action), parameter, resultType, null, apiControl);
	}

	public void resetRequestProperties() {
		// Reloads the settings from preferences and clears the auth and context fields.
		// clientVersion and userId are left unchanged.
		AppPreferences preferences = new AppPreferences(CoreApplication.getAppContext());
		requestProperties.baseUrl = preferences.getBaseUrl();
		requestProperties.appContext = preferences.getAppContext();
		requestProperties.deviceId = InstallationId.getInstallationId(CoreApplication.getAppContext());
		requestProperties.deviceType = preferences.getDeviceType();
		requestProperties.authorizationString = "";
		requestProperties.claimedContextId = null;
		requestProperties.contentType = "application/json; charset=UTF-8";
		requestProperties.clientType = null;
		requestProperties.contextIdAuthToken = null;
		requestProperties.isOffline = false;
		requestProperties.pureSiteCode = null;
	}

	protected void setApiFactory(ApiCallFactory apiFactory) {
		this.apiFactory = apiFactory;
	}

	public void setAuthorizationString(String authorizationString) {
		requestProperties.authorizationString = authorizationString;
	}

	/**
	 * Claimed context identifier.
	 */
	public void setClaimedContextId(String claimedContextId) {
		requestProperties.claimedContextId = claimedContextId;
	}

	/**
	 * The client type.
	 */
	public void setClientType(String clientType) {
		requestProperties.clientType = clientType;
	}

	public void setLogRequests(boolean logRequests) {
		this.logRequests = logRequests;
	}

	public void setRequestProperties(RequestProperties requestProperties) {
		this.requestProperties = requestProperties;
	}

	public void setSiteCode(String siteCode) {
		LogUtil.debug(CommsBroker.class, String.format("setSiteCode: site code changed from %s to %s", requestProperties.pureSiteCode, siteCode));
		// Stored normalized. The log shows the new value as passed in.
		requestProperties.pureSiteCode = SiteCodeNormalizer.normalize(siteCode);

	}

	/**
	 * Cancels all the in progress calls.
	 */
	public void cancelPendingCalls() {
		int itemsRemoved = 0;
		Iterator<Future> iterator = pendingCalls.iterator();
		while (iterator.hasNext()) {
			Future next = iterator.next();
			next.cancel(true);
			// Removal through the iterator is allowed on a ConcurrentHashMap-backed set.
			iterator.remove();
			itemsRemoved++;
		}
		if (itemsRemoved > 0) {
			LogUtil.warn(this, "All API stopped:" + itemsRemoved);
		} else {
			LogUtil.debug(this, "All API stopped:" + itemsRemoved);
		}
	}


	public <Result> Result executeCall(ApiCall<Result> apiCall){
		Result result = null;
		ApiControl<Result> apiControl = apiCall.apiControl;
		// Uses the control's own timeoutMillis when positive. Otherwise it uses the API timeout
		// from the preferences, doubled when showProgress is set.
		long time = apiControl.timeoutMillis > 0 ? apiControl.timeoutMillis : new AppPreferences(CoreApplication.getAppContext()).getApiTimeout();
		if (apiControl.timeoutMillis <= 0 && apiControl.showProgress) {
			time*=2;
		}
		boolean retryEnabled = apiControl.retryEnabled;
		// priority caps the retries, and a negative priority means 2.
		int qos = apiControl.priority >= 0 ? apiControl.priority : 2;

		int call_retry = 1;
		do {
			int resultCode;
			Future<Result> future = null;
			try {
				if (call_retry > 1) {
					LogUtil.warn(this, "Retry API:" + apiCall.requestUri);
					// 10000 ms becomes 20000 on the second attempt and 40000 on the third.
					time += time; // double time it waits every retry
				}
				// Retrying stays allowed only while the attempt number is at most qos. qos 2
				// allows up to three attempts; qos 0 allows one.
				retryEnabled = retryEnabled & (call_retry <= qos);
				call_retry++;

				future = executor.submit(apiCall);
				pendingCalls.add(future);
				result = future.get(time, TimeUnit.MILLISECONDS);
				// Reached only when get() returns. On a timeout or other exception the catch
				// below cancels the future and removes it from pendingCalls.
				pendingCalls.remove(future);
				resultCode = apiCall.getResultStatusCode();

				if (null != result || resultCode == HttpURLConnection.HTTP_NO_CONTENT) {
					// A 204 stored here ends the loop even though result is null.
					apiControl.resultStatusCode = resultCode;
				}
			} catch (Exception cause) {
				if (null != future) {
					future.cancel(true);
					pendingCalls.remove(future);
				}
				// CommsConfig can stop retries but cannot re-enable them.
				retryEnabled = retryEnabled & CoreApplication.getInstance().getCommsConfig().handleError(this, apiCall, cause, retryEnabled);
			}
			//repeat while there is no result, the response was not 204 and a retry is still allowed
		} while (null == result && apiControl.resultStatusCode != HttpURLConnection.HTTP_NO_CONTENT && retryEnabled);
		return result;
	}

	/**
	 * Jackson writes the fields under the given names; baseUrl and userId go as baseUri and
	 * requestUserId, the names the call logs leave out.
	 */
	public static class RequestProperties {
		@JsonProperty("Authorization")
		public String authorizationString = "";
		@JsonProperty("App-Context")
		public String appContext;
		@JsonProperty("baseUri")
		public String baseUrl;
		@JsonProperty("ClaimedContextId")
		public String claimedContextId;
		@JsonProperty("Client-Type")
		public String clientType;
		@JsonProperty("Client-Version")
		public String clientVersion = CoreApplication.getInstance().getAppVersion();
		@JsonProperty("ContextIdAuthToken")
		public String contextIdAuthToken;
		@JsonProperty("Content-Type")
		public String contentType = "application/json; charset=UTF-8";
		@JsonProperty("Device-ID")
		public String deviceId;
		@JsonProperty("Device-Type")
		public String deviceType;
		@JsonProperty("Is-Offline")
		public Boolean isOffline;

		@JsonProperty("Site-Code")
		public String pureSiteCode;
		@JsonProperty("requestUserId")
		public UserId userId;

		public RequestProperties copy(){
			return (RequestProperties) Cloner.standard().deepClone(this);
		}
	}
}
