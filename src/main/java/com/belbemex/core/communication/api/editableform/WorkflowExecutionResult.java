/*
 * Save info returned by workflow calls, plus the audit id of the execution, which
 * ReExecuteWorkflow takes to run it again.
 */
package com.belbemex.core.communication.api.editableform;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.shared.SaveInfo;

public class WorkflowExecutionResult extends SaveInfo {
    @JsonProperty("WorkflowExecutionAuditId")
    private String workflowExecutionAuditId;

    public String getWorkflowExecutionAuditId() {
        return workflowExecutionAuditId;
    }

    public void setWorkflowExecutionAuditId(String workflowExecutionAuditId) {
        this.workflowExecutionAuditId = workflowExecutionAuditId;
    }
}
