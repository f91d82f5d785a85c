/*
 * Assembles a HubData record and can wrap one with the current patient for workflow execution.
 * Completion depends on isDraft: a finished record gets the current ISO time as its completion
 * date, while a draft gets none.
 */
package com.belbemex.core.helpers;

import com.belbemex.core.communication.api.editableform.WorkflowExecutionData;
import com.belbemex.core.models.base.DataValue;
import com.belbemex.core.models.hub.HubData;
import com.belbemex.core.models.patient.PatientContexts;
import com.belbemex.core.models.patient.PatientSearchResult;

import java.util.Date;
import java.util.List;

import unnamed.ServiceLocator;

public final class HubDataFactory  {

    public static HubData createHubData(String hubId, String contextType, PatientContexts patientContexts, List<DataValue> lastValues, String etag, String id, boolean isNewObject, final String hubName, final java.util.Date redactionScheduledFor, Integer revisionNumber, boolean isDraft) {
        HubData hubData = null;
        // Computed on every call but stored only when the record is not a draft.
        String timestamp = DateUtils.formatIso(new Date());
        hubData = new HubData();
        hubData.setHubId(hubId);
        hubData.setPatientContexts(patientContexts);
        hubData.setValues(lastValues);
        hubData.setEtag(etag);
        hubData.setId(id);
        hubData.setIsNewObject(isNewObject);
        // New records start out neither redacted nor deleted.
        hubData.setIsRedacted(false);
        hubData.setDeleted(false);
        if (! isDraft) {
            hubData.setDateCompleted(timestamp);
            hubData.setIsCompleted(true);
        } else {
            hubData.setDateCompleted(null);
            hubData.setIsCompleted(false);

        }
        // With null, the HubData keeps whatever revision it has by default.
        if (revisionNumber != null) { // set revision if given
            hubData.setRevisionNumber(revisionNumber);
        }
        return hubData;
    }

    private static PatientSearchResult getCurrentPatient() {
        return ServiceLocator.getInstance().getCurrentPatient();

    }


    public static WorkflowExecutionData createWorkflowExecutionData(HubData hubData) {
        WorkflowExecutionData workflowExecutionData = new WorkflowExecutionData();
        workflowExecutionData.setHubData(hubData);
        // The patient is read from the service locator when this method runs, not when hubData was
        // created.
        workflowExecutionData.setPatient(getCurrentPatient());
        return workflowExecutionData;
    }
}
