/*
 * Request body for workflow execution: the hub data to save plus the patient, serialised by
 * Jackson under the names HubData and Patient.
 */
package com.belbemex.core.communication.api.editableform;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.hub.HubData;
import com.belbemex.core.models.patient.PatientSearchResult;

public class WorkflowExecutionData {

    @JsonProperty("HubData")
    private HubData hubData;

    @JsonProperty("Patient")
    private PatientSearchResult patient;

    public HubData getHubData() {
        return hubData;
    }

    public PatientSearchResult getPatient() {
        return patient;
    }

    public void setHubData(HubData hubData) {
        this.hubData = hubData;
    }

    public void setPatient(PatientSearchResult patient) {
        this.patient = patient;
    }
}
