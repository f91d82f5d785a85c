/*
 * Reports the status of an external data import for a set of patient contexts: a request key, a
 * status code, the current step, an import count against a total, a retry delay and a detail text.
 * Jackson maps each field from its capitalised JSON name. The bean only holds these values and
 * checks none of them for range or consistency.
 */
package com.belbemex.core.models.externaldatastatus;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.patient.PatientContexts;

public class ExternalDataStatusResult {

    /**
     * All five int fields become 0 when the JSON omits them, so a count of 0 out of a total of 0
     * looks the same as a response that carried neither value.
     */
    @JsonProperty("CurrentImportCount")
    private int currentImportCount;
    @JsonProperty("CurrentStep")
    private int currentStep;
    @JsonProperty("Detail")
    private String detail;

    @JsonProperty("PatientContexts")
    private PatientContexts patientContexts;

    /**
     * The request key and the detail text are strings, so each is null when absent.
     */
    @JsonProperty("RequestKey")
    private String requestKey;
    @JsonProperty("RetryInXSeconds")
    private int retryInXSeconds;
    @JsonProperty("Status")
    private int status;
    /**
     * Nothing here relates CurrentImportCount to TotalDocsToImport, so a caller should not assume
     * the count is at most the total.
     */
    @JsonProperty("TotalDocsToImport")
    private int totalDocsToImport;

    public int getCurrentImportCount() {
        return this.currentImportCount;
    }

    public int getCurrentStep() {
        return this.currentStep;
    }

    public String getDetail() {
        return this.detail;
    }

    public PatientContexts getPatientContexts() {
        return this.patientContexts;
    }

    public String getRequestKey() {
        return this.requestKey;
    }

    public int getRetryInXSeconds() {
        return this.retryInXSeconds;
    }

    public int getStatus() {
        return this.status;
    }

    public int getTotalDocsToImport() {
        return this.totalDocsToImport;
    }

    public void setCurrentImportCount(int currentImportCount) {
        this.currentImportCount = currentImportCount;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setPatientContexts(PatientContexts patientContexts) {
        this.patientContexts = patientContexts;
    }

    public void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
    }

    public void setRetryInXSeconds(int retryInXSeconds) {
        this.retryInXSeconds = retryInXSeconds;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalDocsToImport(int totalDocsToImport) {
        this.totalDocsToImport = totalDocsToImport;
    }
}
