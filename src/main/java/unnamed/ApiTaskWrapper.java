/*
 * Wraps one task it is given as a job: createTask returns that same task on every call, getKey
 * returns the given name, and createChildren returns null.
 */
package unnamed;

import com.belbemex.core.communication.ApiJob;
import com.belbemex.core.communication.ApiTask;

import java.util.List;

public class ApiTaskWrapper<Result> extends ApiJob<Result> {

	private ApiTask<Result> apiTask;
	private String taskName;

	protected ApiTaskWrapper(ApiTask<Result> apiTask, String taskName) {
		this.apiTask = apiTask;
		this.taskName = taskName;
	}

	@Override
	protected ApiTask<Result> createTask() {
		return apiTask;
	}

	@Override
	protected String getKey() {
		return taskName;
	}

	@Override
	protected List<ApiJob<?>> createChildren(Result prevResult) {
		return null;
	}

}
