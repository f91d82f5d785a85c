/*
 * Request body for running a workflow by id, serialised by Jackson as ExecutionData and
 * WorkflowId; ExecuteWorkflowById expects its execution data and that data's hub data to be
 * non-null.
 */
package com.belbemex.core.communication.api.editableform;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WorkflowExecutionInfo {
    @JsonProperty("ExecutionData")
    private WorkflowExecutionData workflowExecutionData;

    @JsonProperty("WorkflowId")
    private String workflowId;

    public WorkflowExecutionData getWorkflowExecutionData() {
        return workflowExecutionData;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowExecutionData(WorkflowExecutionData workflowExecutionData) {
        this.workflowExecutionData = workflowExecutionData;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }
}
