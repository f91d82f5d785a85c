/*
 * Per-request options, a failure hook and a holder that receives the typed result.
 */
package com.belbemex.core.communication;

public abstract class ApiControl<Result> {

	public boolean showProgress;
	/**
	 * -1 here and for priority means no value was set.
	 */
	public long timeoutMillis = -1;
	public boolean retryEnabled = true;
	public int resultStatusCode;
	public boolean cacheResults;
	public boolean requiresAuth;
	public boolean allowOffline;
	public boolean logRequests;
	public int priority = -1;
	public boolean notifyOnUi = true;
	public abstract void onFailure(int httpStatusCode, String errorBody, Exception cause);

	public ApiCallFactory callFactory = null;

	/**
	 * The holder the result is written to and read back from.
	 */
	private ReadWriteHolder<Result> callback;

	public ReadWriteHolder<Result> getCallback() {
		return callback;
	}

	public void setCallback(ReadWriteHolder<Result> callback) {
		this.callback = callback;
	}
}
