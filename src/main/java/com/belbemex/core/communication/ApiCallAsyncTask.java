/*
 * Runs an ApiTask on a BaseAsyncTask worker tied to a lifecycle owner. If the task throws, the
 * exception is passed to the callback's handleError with code -1 and the task returns null.
 */
package com.belbemex.core.communication;

import androidx.lifecycle.LifecycleOwner;

import com.belbemex.core.helpers.threading.BaseAsyncTask;

@Deprecated
class ApiCallAsyncTask<Result> extends BaseAsyncTask<Void, Void, Result> {
	private final ApiTask.ResultCallback<Result> callback;
	private final ApiTask<Result> task;

	ApiCallAsyncTask(LifecycleOwner lifecycleOwner, ApiTask<Result> task, ApiTask.ResultCallback<Result> callback) {
		super(lifecycleOwner);
		this.task = task;
		this.callback = callback;
	}

	@Override
	protected Result doInBackgroundImpl(Void... voids) {
		try {
			return task.call();
		} catch (Exception e) {
			// The -1 code is not an HTTP status. It marks a failure that came from the task
			// throwing rather than from a server response.
			callback.handleError(-1, e.getMessage(), e);
		}
		return null;
	}
}
