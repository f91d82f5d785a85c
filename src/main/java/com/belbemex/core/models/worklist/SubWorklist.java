/*
 * Groups one worklist's definition, data request and data results with a name, a size and a
 * creation date. Most fields carry field-level @JsonProperty under their own names.
 * downloadCompletedDate has no annotation, but under Jackson's default visibility rules its public
 * getter and setter still expose it as a property.
 */
package com.belbemex.core.models.worklist;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class SubWorklist {

    @JsonProperty
    private Date createdDate;

    /**
     * Has no annotation of its own, so its JSON exposure depends on the accessor pair below.
     */
    private Date downloadCompletedDate;

    @JsonProperty
    private String name;

    /**
     * Primitive int, so it reads 0 when the key is missing.
     */
    @JsonProperty
    private int size;

    /**
     * Each nested object is bound by Jackson through that class's own annotations.
     */
    @JsonProperty
    private WorklistDataRequest worklistDataRequest;

    @JsonProperty
    private WorklistDataResults worklistDataResults;

    @JsonProperty
    private WorklistDefinition worklistDefinition;

    public Date getCreatedDate() {
        return createdDate;
    }

    public Date getDownloadCompletedDate() {
        return downloadCompletedDate;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public WorklistDataRequest getWorklistDataRequest() {
        return worklistDataRequest;
    }

    public WorklistDataResults getWorklistDataResults() {
        return worklistDataResults;
    }

    public WorklistDefinition getWorklistDefinition() {
        return worklistDefinition;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setDownloadCompletedDate(Date downloadCompletedDate) {
        this.downloadCompletedDate = downloadCompletedDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setWorklistDataRequest(WorklistDataRequest worklistDataRequest) {
        this.worklistDataRequest = worklistDataRequest;
    }

    public void setWorklistDataResults(WorklistDataResults worklistDataResults) {
        this.worklistDataResults = worklistDataResults;
    }

    public void setWorklistDefinition(WorklistDefinition worklistDefinition) {
        this.worklistDefinition = worklistDefinition;
    }

}
