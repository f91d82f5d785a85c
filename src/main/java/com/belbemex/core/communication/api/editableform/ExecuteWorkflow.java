/*
 * Builds a workflow-execution payload for saving form values either as a new document or over an
 * existing revision, then posts it to the Workflow/ExecuteWorkflow endpoint. Callers pick one of
 * the two static factories, pass its WorkflowExecutionData to the constructor, and the inherited
 * task machinery later hands that same object to call. Both factories route through HubDataFactory
 * and differ only in the save details they fill in.
 */
package com.belbemex.core.communication.api.editableform;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.ParameterApiTask;
import com.belbemex.core.helpers.HubDataFactory;
import com.belbemex.core.models.base.DataValue;
import com.belbemex.core.models.hub.HubData;
import com.belbemex.core.models.patient.PatientContexts;

import java.util.Date;
import java.util.List;

@Deprecated
public class ExecuteWorkflow extends ParameterApiTask<WorkflowExecutionData, WorkflowExecutionResult> {

    public ExecuteWorkflow(WorkflowExecutionData data) {
        super(data);
    }

    /**
     * Compared with createSaveExistingTask, this passes empty strings where that one passes the
     * save reason and revision message, true where it passes false, the document id in the
     * existing-revision slot, the current time as creation date and a null version.
     */
    public static WorkflowExecutionData createSaveAsNewTask(String workflowId, String documentId, PatientContexts patientContexts, List<DataValue> dataValues, boolean automaticallyValidate) {
        HubData data = HubDataFactory.createHubData(workflowId, documentId, patientContexts, dataValues, "", "", true, documentId, new Date(), null,automaticallyValidate);
        return HubDataFactory.createWorkflowExecutionData(data);
    }

    /**
     * The flag passed as false is the one createSaveAsNewTask sets to true; the caller supplies
     * revision, date and version, and version may be null.
     */
    public static WorkflowExecutionData createSaveExistingTask(String workflowId, String documentId, PatientContexts patientContexts, List<DataValue> dataValues, String saveReason, String revisionMessage, String existingRevision, Date creationDate, Integer version, boolean automaticallyValidate) {
        HubData data = HubDataFactory.createHubData(workflowId, documentId, patientContexts, dataValues, saveReason, revisionMessage, false, existingRevision, creationDate, version,automaticallyValidate);
        return HubDataFactory.createWorkflowExecutionData(data);
    }


    @Override
    protected WorkflowExecutionResult call(CommsBroker commsBroker, WorkflowExecutionData workflowExecutionData, ApiControl<WorkflowExecutionResult> apiControl) {
        return commsBroker.postByPathAsync("Workflow", "ExecuteWorkflow", workflowExecutionData, WorkflowExecutionResult.class, apiControl);
    }

}
