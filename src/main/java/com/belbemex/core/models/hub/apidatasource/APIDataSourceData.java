/*
 * Plain Jackson-bound holder for one data source response. Each private field is filled from, or
 * written to, the PascalCase JSON key named in its @JsonProperty. The getters and setters only
 * read and replace the fields, with no checks or copies. It nests an APIHubDataSource describing
 * the source, next to error text, a list of error messages, linked view reference strings and the
 * returned DataValue entries.
 */
package com.belbemex.core.models.hub.apidatasource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.DataValue;

import java.util.List;

public class APIDataSourceData {

    @JsonProperty("APIHubDataSource")
    private APIHubDataSource apiHubDataSource;



    /**
     * This is a primitive boolean, so a payload without a Completed key leaves it false rather
     * than null. Callers cannot tell an absent key from an explicit false.
     */
    @JsonProperty("Completed")
    @Deprecated
    private boolean completed;

    @JsonProperty("Error")
    private String error;


    @JsonProperty("ErrorMessages")
    private List<String> errorMessages;


    @JsonProperty("LinkedViewReferences")
    private List<String> linkedViewReferences;


    /**
     * This is a primitive int, so it reads 0 when TotalResults is missing, the same as a real
     * count of zero.
     */
    @JsonProperty("TotalResults")
    @Deprecated
    private int totalResults;

    @JsonProperty("Values")
    private List<DataValue> values;



    public APIHubDataSource getApiHubDataSource() {
        return apiHubDataSource;
    }

    public String getError() {
        return error;
    }



    public List<String> getErrorMessages() {
        return errorMessages;
    }




    public List<String> getLinkedViewReferences() {
        return linkedViewReferences;
    }

    @Deprecated
    public int getTotalResults() {
        return totalResults;
    }

    public List<DataValue> getValues() {
        return values;
    }

    @Deprecated
    public boolean isCompleted() {
        return completed;
    }

    public void setApiHubDataSource(APIHubDataSource apiHubDataSource) {
        this.apiHubDataSource = apiHubDataSource;
    }

    @Deprecated
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setError(String error) {
        this.error = error;
    }


    public void setErrorMessages(List<String> errorMessages) {
        this.errorMessages = errorMessages;
    }



    public void setLinkedViewReferences(List<String> linkedViewReferences) {
        this.linkedViewReferences = linkedViewReferences;
    }

    @Deprecated
    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    public void setValues(List<DataValue> values) {
        this.values = values;
    }


}
