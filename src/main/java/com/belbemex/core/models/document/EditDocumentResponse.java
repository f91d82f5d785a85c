/*
 * Extends DocumentResponse, so it carries the SaveInfo values, the challenge, the hub data and the
 * wait time. It adds lists of API data source and hub data source results, a hub detail view and a
 * workflow execution result. Each field binds to its PascalCase JSON key and stays null when that
 * key is absent.
 */
package com.belbemex.core.models.document;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.communication.api.editableform.WorkflowExecutionResult;
import com.belbemex.core.models.base.detailview.HubDetail;
import com.belbemex.core.models.datasource.HubDataSourceResult;
import com.belbemex.core.models.hub.apidatasource.APIDataSourceData;

import java.util.List;

public class EditDocumentResponse extends DocumentResponse {

    /**
     * The two data source lists sit under separate keys with different element types,
     * APIDataSourceData and HubDataSourceResult; neither is converted into the other here.
     */
    @JsonProperty("APIDataSourceData")
    private List<APIDataSourceData> apiDataSourceData;
    @JsonProperty("DataSourceData")
    private List<HubDataSourceResult> dataSourceData;
    @JsonProperty("HubDetailView")
    private HubDetail hubDetailView;
    /**
     * WorkflowResult is the type from the editable form API package, stored as received and
     * returned unchanged by its getter.
     */
    @JsonProperty("WorkflowResult")
    private WorkflowExecutionResult workflowResult;

    public List<APIDataSourceData> getApiDataSourceData() {
        return apiDataSourceData;
    }

    public List<HubDataSourceResult> getDataSourceData() {
        return dataSourceData;
    }

    public HubDetail getHubDetailView() {
        return hubDetailView;
    }

    public WorkflowExecutionResult getWorkflowResult() {
        return workflowResult;
    }

    public void setApiDataSourceData(List<APIDataSourceData> apiDataSourceData) {
        this.apiDataSourceData = apiDataSourceData;
    }

    public void setDataSourceData(List<HubDataSourceResult> dataSourceData) {
        this.dataSourceData = dataSourceData;
    }

    public void setHubDetailView(HubDetail hubDetailView) {
        this.hubDetailView = hubDetailView;
    }

    public void setWorkflowResult(WorkflowExecutionResult workflowResult) {
        this.workflowResult = workflowResult;
    }
}
