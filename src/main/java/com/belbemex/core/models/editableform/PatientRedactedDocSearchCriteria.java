/*
 * Carries the patient contexts for a redacted document search, held under the JSON property
 * PatientContexts.
 */
package com.belbemex.core.models.editableform;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.patient.PatientContexts;

public class PatientRedactedDocSearchCriteria {
    @JsonProperty("PatientContexts")
    private PatientContexts patientContexts;

    public PatientContexts getPatientContexts() {
        return this.patientContexts;
    }

    public void setPatientContexts(PatientContexts patientContexts) {
        this.patientContexts = patientContexts;
    }

    public PatientRedactedDocSearchCriteria() {
    }

    /**
     * This constructor stores the contexts through the setter. The empty constructor above is the
     * one Jackson calls when it builds the object from JSON.
     */
    public PatientRedactedDocSearchCriteria(PatientContexts contexts) {
        setPatientContexts(contexts);
    }
}
