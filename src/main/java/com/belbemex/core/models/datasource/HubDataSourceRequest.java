/*
 * Wraps one HubDataSource with a page number and patient contexts under the JSON keys DataSource,
 * Page and PatientContexts, forming one request object for a given page of a data source.
 */
package com.belbemex.core.models.datasource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.patient.PatientContexts;

public class HubDataSourceRequest {
    @JsonProperty("DataSource")
    private HubDataSource dataSource;

    /**
     * A primitive int, so it reads as 0 when the key is missing; the page size comes from the
     * wrapped data source, not from this class.
     */
    @JsonProperty("Page")
    private int page;

    @JsonProperty("PatientContexts")
    private PatientContexts patientContexts;

    public HubDataSource getDataSource(){
        return this.dataSource;
    }

    public int getPage(){
        return this.page;
    }

    public PatientContexts getPatientContexts(){
        return this.patientContexts;
    }

    public void setDataSource(HubDataSource dataSource){
        this.dataSource = dataSource;
    }

    public void setPage(int page){
        this.page = page;
    }

    public void setPatientContexts(PatientContexts patientContexts){
        this.patientContexts = patientContexts;
    }
}
