/*
 * Carries the criteria for an external data status request: the patient contexts plus two
 * switches, ForceRetry and RequestNotification. Jackson maps each of them to its capitalised JSON
 * name.
 */
package com.belbemex.core.models.externaldatastatus;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.patient.PatientContexts;

public class ExternalDataStatusCriteria {

    /**
     * Both switches are primitives, so an omitted JSON value reads as false and cannot be told
     * apart from an explicit false.
     */
    @JsonProperty("ForceRetry")
    private boolean forceRetry;

    @JsonProperty("PatientContexts")
    private PatientContexts patientContexts;

    @JsonProperty("RequestNotification")
    private boolean requestNotification;

    public PatientContexts getPatientContexts() {
        return this.patientContexts;
    }

    public boolean isForceRetry() {
        return this.forceRetry;
    }

    public boolean isRequestNotification() {
        return this.requestNotification;
    }

    public void setForceRetry(boolean forceRetry) {
        this.forceRetry = forceRetry;
    }

    public void setPatientContexts(PatientContexts patientContexts) {
        this.patientContexts = patientContexts;
    }

    public void setRequestNotification(boolean requestNotification) {
        this.requestNotification = requestNotification;
    }
}
