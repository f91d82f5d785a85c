/*
 * Carries the patient contexts for a draft document search, which Jackson writes and reads under
 * the JSON name PatientContexts.
 */
package com.belbemex.core.models.editableform;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.patient.PatientContexts;

public class PatientDraftDocSearchCriteria {

    @JsonProperty("PatientContexts")
    private PatientContexts patientContexts;

    public PatientContexts getPatientContexts() {
        return this.patientContexts;
    }

    public void setPatientContexts(PatientContexts patientContexts) {
        this.patientContexts = patientContexts;
    }

    public PatientDraftDocSearchCriteria() {
    }

    /**
     * This constructor goes through the setter, so it stores the value the same way a later update
     * does. Jackson uses the no-argument constructor, because this one has no creator annotation.
     */
    public PatientDraftDocSearchCriteria(PatientContexts contexts) {
        setPatientContexts(contexts);
    }
}
