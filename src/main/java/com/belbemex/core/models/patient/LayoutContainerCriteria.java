/*
 * Jackson-mapped criteria that pair a patient's contexts with a search result and a PersonalOnly
 * flag.
 */
package com.belbemex.core.models.patient;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LayoutContainerCriteria {

    @JsonProperty("PatientContexts")
    private PatientContexts patientContexts;

    @JsonProperty("PatientSearchResult")
    private PatientSearchResult patientSearchResult;

    /**
     * Boxed and preset to false, so it reads false unless set; setPersonalOnly(null) stores null,
     * and getPersonalOnly then returns null.
     */
    @JsonProperty("PersonalOnly")
    private Boolean personalOnly = false;


    public PatientContexts getPatientContexts() {
        return patientContexts;
    }

    public PatientSearchResult getPatientSearchResult() {
        return patientSearchResult;
    }

    public Boolean getPersonalOnly() {
        return personalOnly;
    }

    public void setPatientContexts(PatientContexts patientContexts) {
        this.patientContexts = patientContexts;
    }

    public void setPatientSearchResult(PatientSearchResult patientSearchResult) {
        this.patientSearchResult = patientSearchResult;
    }

    public void setPersonalOnly(Boolean personalOnly) {
        this.personalOnly = personalOnly;
    }


}
