/*
 * Wraps a patient search result so it is serialised under the JSON key Demographics rather than
 * under the field name.
 */
package com.belbemex.core.models.document;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.patient.PatientSearchResult;

public class DocumentRequest {
    @JsonProperty("Demographics")
    private PatientSearchResult patientSearchResult;

    /**
     * The only constructor takes the search result, so every instance starts with one set; it may
     * still be null and can be replaced through the setter.
     */
    public DocumentRequest(PatientSearchResult patientSearchResult) {
        this.patientSearchResult = patientSearchResult;
    }

    public PatientSearchResult getPatientSearchResult() {
        return patientSearchResult;
    }

    public void setPatientSearchResult(PatientSearchResult patientSearchResult) {
        this.patientSearchResult = patientSearchResult;
    }
}
