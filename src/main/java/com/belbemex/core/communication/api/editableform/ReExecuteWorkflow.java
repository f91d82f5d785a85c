/*
 * Asks the server to run a workflow again, identified by a workflow audit id, and returns the new
 * execution result.
 */
package com.belbemex.core.communication.api.editableform;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;

public class ReExecuteWorkflow extends ParameterApiTask<String, WorkflowExecutionResult> {
    private final String workflowAuditId;
    public ReExecuteWorkflow(String workflowAuditId) {
        super(workflowAuditId);
        this.workflowAuditId = workflowAuditId;
    }

    @Override
    protected WorkflowExecutionResult call(CommsBroker commsBroker, String workflowAuditId, ApiControl<WorkflowExecutionResult> apiControl) {
        // The id is appended to the query string as is, with no URL encoding, and is also sent as
        // the post body on the next line.
        String url = commsBroker.buildUrl("Workflow", "ReExecuteWorkflow")+"?workflowAuditId="+workflowAuditId;
        // Unlike the path-based calls, this passes the broker's request properties explicitly.
        return commsBroker.postByUrl(url, workflowAuditId, WorkflowExecutionResult.class, commsBroker.getRequestProperties(), apiControl);
    }
}
