package unnamed;

import com.belbemex.core.communication.ApiJob;
import com.belbemex.core.communication.ApiTask;

import java.util.List;

/**
 * A briefcase job that runs one ready-made task under a caller-given key, so the same request
 * queued twice in one download runs once. It has no child jobs.
 */
class KeyedTaskJob extends ApiJob<Object> {
    private final ApiTask<Object> task;
    private final String key;

    @SuppressWarnings("unchecked")
    KeyedTaskJob(ApiTask<?> task, String key) {
        this.task = (ApiTask<Object>) task;
        this.key = key;
    }

    @Override
    protected String getKey() {
        return key;
    }

    @Override
    protected ApiTask<Object> createTask() {
        return task;
    }

    @Override
    protected List<ApiJob<?>> createChildren(Object rootResult) {
        return null;
    }
}
