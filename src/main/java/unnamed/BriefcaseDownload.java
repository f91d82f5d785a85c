package unnamed;

import android.content.Context;

import com.belbemex.core.communication.ApiControlRegistry;
import com.belbemex.core.communication.ApiJob;
import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.api.hubdata.GetHubLayoutContainerWithCriteria;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.models.hub.Hub;
import com.belbemex.core.models.hub.HubLayoutContainerModel;
import com.belbemex.core.models.patient.LayoutContainerCriteria;
import com.belbemex.core.services.OfflineBriefcaseService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executors;

/**
 * Downloads one patient's briefcase: a new batch in the user's briefcase database, then the
 * patient's hub layout container and, as child jobs, the contents of each of its hubs. Every
 * response is stored in the batch by an offline broker in Briefcase mode. When all jobs are done
 * the batch is marked completed and the patient's older batches are deleted.
 */
public abstract class BriefcaseDownload extends ApiJob<HubLayoutContainerModel> {
    private final String name;
    private final OfflineBriefcaseService.TaskRequest request;
    private final BriefcaseDatabase database;
    /**
     * The batch number once created; -2 until then, as the service marks pending tasks.
     */
    private int batchNumber = -2;
    private volatile ApiJob<?> currentJob;

    public BriefcaseDownload(Context context, String name, OfflineBriefcaseService.TaskRequest request) {
        this.name = name;
        this.request = request;
        this.database = SessionProvider.getSession(context, request.userId);
        setExecutor(Executors.newCachedThreadPool());
        setJobMap(new ConcurrentSkipListMap<String, ApiJob>());
    }

    public OfflineBriefcaseService.TaskRequest getRequest() {
        return request;
    }

    public int getResult() {
        return batchNumber;
    }

    /**
     * The job that last reported a step.
     */
    public ApiJob<?> getCurrentJob() {
        return currentJob;
    }

    @Override
    public void start() {
        try {
            batchNumber = database.createBatch(request.userId, request.patient);
        } catch (IOException e) {
            onError(e);
            return;
        }
        setBroker(ApiControlRegistry.createOfflineControl(request.properties, database, batchNumber));
        super.start();
    }

    @Override
    protected String getKey() {
        return name;
    }

    @Override
    protected ApiTask<HubLayoutContainerModel> createTask() {
        LayoutContainerCriteria criteria = new LayoutContainerCriteria();
        criteria.setPatientContexts(request.patient.getPatientContexts());
        criteria.setPatientSearchResult(request.patient);
        return new GetHubLayoutContainerWithCriteria(criteria);
    }

    @Override
    protected List<ApiJob<?>> createChildren(HubLayoutContainerModel container) {
        List<ApiJob<?>> jobs = new ArrayList<>();
        if (container != null) {
            if (container.getHubDetails() != null) {
                for (Hub hub : container.getHubDetails()) {
                    jobs.add(new HubContentsRequest(request.patient, hub));
                }
            }
            if (container.getHubNavigationModel() != null && container.getHubNavigationModel().getNavigationItems() != null) {
                for (Hub hub : container.getHubNavigationModel().getNavigationItems()) {
                    jobs.add(new HubContentsRequest(request.patient, hub));
                }
            }
        }
        if (jobs.isEmpty()) {
            // nothing below the container: the download is complete already
            onFinished();
        }
        return jobs;
    }

    @Override
    protected void onStep(ApiJob<?> job, String message) {
        currentJob = job;
        super.onStep(job, message);
    }

    @Override
    protected void onFinished() {
        if (getFailure() == null && !isCancelled()) {
            try {
                database.markBatchCompleted(batchNumber);
                database.deleteOlderBatches(request.userId, request.patient, batchNumber);
            } catch (Exception e) {
                LogUtil.logException(this, e);
            }
        }
        onFinish();
    }

    /**
     * Called once every job of the download has ended.
     */
    protected void onFinish() {
    }

    @Override
    public void onError(Exception error) {
        super.onError(error);
    }
}
