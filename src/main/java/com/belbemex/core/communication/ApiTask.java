/*
 * Runs an API request as a Callable. The subclass supplies onApiCall, and this class picks the
 * broker and reports the outcome. The callAsync overloads all go through livaDataCall: it creates
 * a LiveData and a one-shot observer, then submits this task to an executor. When call() then runs
 * on that executor, its result or the failure that DefaultApiControl.onFailure records is posted
 * to the LiveData. The observer runs on the main thread and routes the outcome to the
 * ResultCallback. When call() is invoked directly instead, the outcome goes to the handler from
 * setResultHandler, or through the error fallback.
 */
package com.belbemex.core.communication;

import android.os.Handler;

import androidx.annotation.Keep;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.ui.CoreBaseActivity;

import java.net.HttpURLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class ApiTask<Result> implements Callable<Result> {
	/**
	 * This pool is shared by every ApiTask that is given no executor. At most five tasks run at
	 * once, and the rest wait in the pool's queue.
	 */
	public static final ExecutorService API_EXECUTOR = Executors.newFixedThreadPool(5);
	private final ApiControl<Result> apiControl = new DefaultApiControl();
	private CommsBroker customBroker;
	private MutableLiveData<ApiResult<Result>> liveData;
	private ResultCallback<Result> resultHandler;
	private Handler uiThreadHandler;
	/**
	 * onFailure sets this flag so that call() skips success dispatch. It is volatile so the write
	 * is visible to call() even if onFailure runs on another thread.
	 */
	private volatile boolean failureReported;

	private void dispatchApiSuccessEvent(final ApiControl<Result> control, final Result result) {
		if (control.notifyOnUi) {
			CoreBaseActivity currentActivity = CoreApplication.getCurrentActivity();
			if (null != currentActivity) {
				currentActivity.dismissProgressDialog();
			}
		}
		if (!control.allowOffline) {
			LogUtil.debug(this, "API result success:" + control.resultStatusCode);
		}
		// liveData is set only by livaDataCall. When it exists, the result is posted to the
		// observer instead of to resultHandler.
		if (liveData != null) {
			ApiResult<Result> apiResult = new ApiResult<>();
			apiResult.result = result;
			// resultStatusCode holds the HTTP status that CommsBroker.executeCall stores.
			apiResult.responseCode = control.resultStatusCode;
			liveData.postValue(apiResult);
		} else if (resultHandler != null) {
			runOnUIThreadIfNeeded(new Runnable() {
				@Override
				public void run() {
					resultHandler.onSuccess(result);
				}
			});
		}
	}

	private Future<Result> livaDataCall(LifecycleOwner owner, ExecutorService executor, final ResultCallback<Result> callback) {
		// The no-argument Handler binds to the calling thread's Looper. The callAsync overloads
		// must therefore be called from a thread that has a Looper, such as the main thread.
		uiThreadHandler = new Handler();
		liveData = new MutableLiveData<>();
		Observer<ApiResult<Result>> resultObserver = new Observer<ApiResult<Result>>() {
			@Override
			public void onChanged(ApiResult<Result> apiResult) {
				// A null value is ignored and the observer stays registered, waiting for a real
				// result.
				if (null == apiResult) {
					LogUtil.error(ApiTask.class, "onChanged: apiResult == null");
					return;
				}
				// Removing the observer on its first value means each call gets exactly one
				// callback. For observeForever this is also the only place the observer is
				// removed.
				liveData.removeObserver(this);
				Result result = apiResult.result;
				boolean posted = false;
				// A null result with status 204 counts as success: for example, code 204 leads to
				// onSuccess(null). A null result with status 500 goes to handleError instead.
				if (null == result && apiResult.responseCode != HttpURLConnection.HTTP_NO_CONTENT) {
					posted = callback.handleError(apiResult.responseCode, apiResult.errorMessage, apiResult.exception);
					// The generic error handler runs only when the callback returns false from
					// handleError and logRequests is off.
					if (!apiControl.logRequests && !posted) {
						ApiErrorHandler.handleApiError(ApiTask.this.getClass().getSimpleName(), apiResult.responseCode, apiResult.errorMessage, apiResult.exception);
					}
				} else {
					callback.onSuccess(result);
				}
			}
		};

		// With an owner, LiveData delivers only while the owner is at least started, and drops the
		// observer when the owner is destroyed. With no owner, the observer stays registered until
		// it removes itself.
		if (owner != null) {
			liveData.observe(owner, resultObserver);
		} else {
			liveData.observeForever(resultObserver);
		}
		if (null == executor) executor = API_EXECUTOR;
		return executor.submit(this);
	}

	private void runOnUIThreadIfNeeded(Runnable runnable) {
		// uiThreadHandler is null unless livaDataCall has run. In that case the runnable runs
		// straight away on the current thread.
		if (null != uiThreadHandler) {
			uiThreadHandler.post(runnable);
		} else {
			runnable.run();
		}
	}

	@Override
	public final Result call() {
		CoreBaseActivity currentActivity = CoreApplication.getCurrentActivity();
		if (apiControl.notifyOnUi) {
			if (null != currentActivity) {
				currentActivity.showLoadingDialog();
			}
		}
		// A broker set by setCustomBroker wins. Otherwise the broker is looked up by the current
		// user id.
		CommsBroker commsBroker = null != customBroker ? customBroker : ApiControlRegistry.getControl(AuthSession.instance.getCurrentUserId());
		// The flag is reset on every call so a failure from an earlier run of the same task does
		// not suppress this run's result.
		failureReported = false;
		Result result = onApiCall(apiControl, commsBroker);
		// Runs whether or not result is null, unless onFailure has already reported the call.
		if (!failureReported) {
			dispatchApiSuccessEvent(apiControl, result);
		}
		return result;
	}

	public final Future<Result> callAsync(ResultCallback<Result> callback, ExecutorService executor) {
		return livaDataCall(null, executor, callback);
	}

	public ApiControl<Result> getApiControl() {
		return apiControl;
	}

	public void setCustomBroker(CommsBroker customBroker) {
		this.customBroker = customBroker;
	}

	public void setResultHandler(ResultCallback<Result> resultHandler) {
		this.resultHandler = resultHandler;
	}

	protected abstract Result onApiCall(ApiControl<Result> apiControl , CommsBroker commsBroker);

	public final Future<Result> callAsync(LifecycleOwner owner, ResultCallback<Result> callback) {
		return livaDataCall(owner, null, callback);
	}

	public final Future<Result> callAsync(LifecycleOwner lifecycleOwner, ResultCallback<Result> callback, ExecutorService executorService) {
		return livaDataCall(lifecycleOwner, executorService, callback);
	}

	public class DefaultApiControl extends ApiControl<Result> {
		@Override
		public void onFailure(final int responseCode, final String errorMessage, final Exception exception) {
			failureReported = true;
			if (notifyOnUi) {
				CoreBaseActivity currentActivity = CoreApplication.getCurrentActivity();
				if (null != currentActivity) {
					currentActivity.dismissProgressDialog();
				}
			}

			// Failures are routed in order of preference: the LiveData first, then resultHandler,
			// then the fallback below.
			if (null != liveData) {
				ApiResult<Result> apiResult = new ApiResult<>();
				apiResult.responseCode = responseCode;
				apiResult.errorMessage = errorMessage;
				apiResult.exception = exception;
				liveData.postValue(apiResult);
			} else if (resultHandler != null) {
				runOnUIThreadIfNeeded(new Runnable() {
					@Override
					public void run() {
						boolean posted = ApiTask.this.resultHandler.handleError(responseCode, errorMessage, exception);
						if (!logRequests && !posted) {
							ApiErrorHandler.handleApiError(getOuter().getClass().getSimpleName(), responseCode, errorMessage, exception);
						}
					}
				});
			} else {
				// With no receiver and logRequests set, the exception is thrown from onFailure on
				// whichever thread called it.
				if (logRequests) {
					throw new NetworkException(responseCode, errorMessage, exception);
				} else {
					runOnUIThreadIfNeeded(new Runnable() {
						@Override
						public void run() {
							ApiErrorHandler.handleApiError(ApiTask.this.getClass().getSimpleName(), responseCode, errorMessage, exception);
						}
					});
				}
			}
		}

		final ApiTask getOuter() {
			return ApiTask.this;
		}
	}

	public static abstract class ResultCallback<Result> {
		public boolean handleError(int errorCode, String errorMessage, Exception exception) {
			// Returning false means the error was not handled, which lets ApiTask fall back to
			// ApiErrorHandler when logRequests is off.
			return false;
		}

		public abstract void onSuccess(Result result);
	}

	@Keep
	public static class ApiResult<Result> {
		public String errorMessage;
		public Exception exception;
		public int responseCode;
		public Result result;

		/**
		 * This checks only the exception. A result posted with an error code but no exception
		 * still reports true.
		 */
		public boolean isSuccess() {
			return null == exception;
		}
	}
}
