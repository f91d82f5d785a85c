/*
 * Carries the criteria for a draft hub details request as a Jackson-mapped bean, with each field
 * bound to a capitalised JSON property name through @JsonProperty. It only holds state and makes
 * no checks.
 */
package com.belbemex.core.models.drafthub;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.patient.PatientContexts;

public class DraftHubDetailsRequestCriteria {
    /**
     * The ids come as one string, not a list, and nothing here splits or parses it.
     */
    @JsonProperty("DraftHubIds")
    private String draftHubIds;

    @JsonProperty("PatientContexts")
    private PatientContexts patientContexts;

    /**
     * This is a primitive, so when the JSON omits ShowAllCheckedOut the field stays false.
     */
    @JsonProperty("ShowAllCheckedOut")
    private boolean showAllCheckedOut;

    public String getDraftHubIds() {
        return this.draftHubIds;
    }

    public PatientContexts getPatientContexts() {
        return this.patientContexts;
    }

    public boolean isShowAllCheckedOut() {
        return this.showAllCheckedOut;
    }

    public void setDraftHubIds(String draftHubIds) {
        this.draftHubIds = draftHubIds;
    }

    public void setPatientContexts(PatientContexts patientContexts) {
        this.patientContexts = patientContexts;
    }

    public void setShowAllCheckedOut(boolean showAllCheckedOut) {
        this.showAllCheckedOut = showAllCheckedOut;
    }
}
