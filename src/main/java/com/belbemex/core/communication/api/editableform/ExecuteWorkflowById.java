/*
 * Posts a WorkflowExecutionInfo, which pairs a workflow id with execution data, to the
 * Workflow/ExecuteWorkflowById endpoint, after stamping the current patient contexts onto it.
 */
package com.belbemex.core.communication.api.editableform;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;

import unnamed.ServiceLocator;

public class ExecuteWorkflowById extends ParameterApiTask<WorkflowExecutionInfo, WorkflowExecutionResult> {


    public ExecuteWorkflowById(WorkflowExecutionInfo workflowExecutionInfo) {
        super(workflowExecutionInfo);
        // Overwrites any patient contexts the caller set with those from ServiceLocator; the info
        // must already hold execution data with hub data, or this line throws
        // NullPointerException.
        workflowExecutionInfo.getWorkflowExecutionData().getHubData().setPatientContexts(ServiceLocator.getInstance().getPatientContexts());
    }

    @Override
    protected WorkflowExecutionResult call(
            CommsBroker commsBroker,
            WorkflowExecutionInfo workflowExecutionInfo,
            ApiControl<WorkflowExecutionResult> apiControl) {
        return commsBroker.postByPathAsync("Workflow", "ExecuteWorkflowById", workflowExecutionInfo, WorkflowExecutionResult.class, apiControl);
    }


}
