package unnamed;

import com.belbemex.core.communication.ApiJob;
import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.api.hubdata.GetDataSourceData;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.models.base.DataValue;
import com.belbemex.core.models.datasource.HubDataSource;
import com.belbemex.core.models.datasource.HubDataSourceResult;
import com.belbemex.core.models.patient.PatientSearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A briefcase job that stores one page of a hub data source for the patient, then the images its
 * values name and, when the hub's detail view shows the documents in a split container, each
 * listed document's hub collection one level deeper.
 */
class HubDataSourceRequest extends ApiJob<HubDataSourceResult> {
    private static final String DOCUMENT_ID = "$DocumentId";
    private static final String SCHEMA_ID = "$SchemaId";

    private final PatientSearchResult patient;
    private final HubDataSource dataSource;
    private final boolean hasSplitContainer;
    private final int page;
    private final int depth;

    HubDataSourceRequest(PatientSearchResult patient, HubDataSource dataSource, boolean hasSplitContainer, int page, int depth) {
        this.patient = patient;
        this.dataSource = dataSource;
        this.hasSplitContainer = hasSplitContainer;
        this.page = page;
        this.depth = depth;
    }

    /**
     * A split container opens each listed document by its "$DocumentId" and "$SchemaId" values
     * (GetHubCollectionByDataId), so those collections are queued; without one nothing is.
     */
    static void addDependentRequests(PatientSearchResult patient, HubDataSourceResult result, boolean hasSplitContainer, List<ApiJob<?>> jobs, int depth) {
        if (!hasSplitContainer || result == null || result.getValues() == null) {
            return;
        }
        // Values of one row share the path up to the field name, e.g. "Notes[3].".
        Map<String, String> documentIds = new HashMap<>();
        Map<String, String> schemaIds = new HashMap<>();
        for (DataValue value : result.getValues()) {
            String path = value.getPath();
            if (path == null || value.getValue() == null) {
                continue;
            }
            if (path.endsWith(DOCUMENT_ID)) {
                documentIds.put(path.substring(0, path.length() - DOCUMENT_ID.length()), value.getValue());
            } else if (path.endsWith(SCHEMA_ID)) {
                schemaIds.put(path.substring(0, path.length() - SCHEMA_ID.length()), value.getValue());
            }
        }
        for (Map.Entry<String, String> entry : documentIds.entrySet()) {
            String schemaId = schemaIds.get(entry.getKey());
            if (schemaId != null) {
                jobs.add(new HubCollectionTask(patient, entry.getValue(), schemaId, depth + 1));
            }
        }
    }

    @Override
    protected String getKey() {
        return JsonUtils.toJson(dataSource) + ":" + page + ":" + patient.getPatientContexts().getRapportId();
    }

    @Override
    protected ApiTask<HubDataSourceResult> createTask() {
        return new GetDataSourceData(dataSource, page, patient);
    }

    @Override
    protected List<ApiJob<?>> createChildren(HubDataSourceResult result) throws Exception {
        if (result == null) {
            return null;
        }
        List<ApiJob<?>> jobs = new ArrayList<>();
        ImageDownloader.INSTANCE.queueImageDownloads(jobs, result.getValues(), getBroker().getRequestProperties().userId);
        addDependentRequests(patient, result, hasSplitContainer, jobs, depth);
        return jobs;
    }
}
