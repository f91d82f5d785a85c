/*
 * Deprecated request body asking for a named API feed to be run for a document. It carries the
 * data source description and the patient contexts the request applies to, and each field maps to
 * its JSON key through @JsonProperty.
 */
package com.belbemex.core.models.letters;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.hub.apidatasource.APIHubDataSource;
import com.belbemex.core.models.patient.PatientContexts;

@Deprecated
public class ExecuteApiFeedRequestCriteria {

    @JsonProperty("ApiFeedName")
    private String apiFeedName;

    /**
     * This is serialized under ApiSource, not under APIHubDataSource as in APIDataSourceData, even
     * though the Java type and field name match. Renaming the field leaves the JSON key untouched.
     */
    @JsonProperty("ApiSource")
    private APIHubDataSource apiHubDataSource;

    @JsonProperty("DocumentId")
    private String documentId;

    @JsonProperty("PatientContexts")
    private PatientContexts patientContexts;

    public String getApiFeedName() {
        return apiFeedName;
    }

    public APIHubDataSource getApiHubDataSource() {
        return apiHubDataSource;
    }

    public String getDocumentId() {
        return documentId;
    }

    public PatientContexts getPatientContexts() {
        return patientContexts;
    }

    public void setApiFeedName(String apiFeedName) {
        this.apiFeedName = apiFeedName;
    }

    public void setApiHubDataSource(APIHubDataSource apiHubDataSource) {
        this.apiHubDataSource = apiHubDataSource;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setPatientContexts(PatientContexts patientContexts) {
        this.patientContexts = patientContexts;
    }
}
