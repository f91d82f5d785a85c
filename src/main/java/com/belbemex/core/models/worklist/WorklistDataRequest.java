/*
 * Jackson-bound request for one page of worklist data. It carries the worklist id, the filter
 * criteria, the page number, the results per page and the column behaviour. It only stores values.
 */
package com.belbemex.core.models.worklist;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class WorklistDataRequest {

    @JsonProperty("DataRequestCriteria")
    private List<DataRequestCriteria> dataRequestCriteria;

    /**
     * Both page fields are primitive ints, so they default to 0 when the key is missing, and
     * nothing here checks their range.
     */
    @JsonProperty("Page")
    private int page;

    @JsonProperty("ResultsPerPage")
    private int resultsPerPage;

    /**
     * Jackson binds this through WorklistBehaviourResults' annotated setter, so its display list
     * is filled when the request is read.
     */
    @JsonProperty("WorklistBehaviourResults")
    private WorklistBehaviourResults worklistBehaviourResults;

    @JsonProperty("WorklistId")
    private String worklistId;

    public List<DataRequestCriteria> getDataRequestCriteria() {
        return dataRequestCriteria;
    }

    public int getPage() {
        return page;
    }

    public int getResultsPerPage() {
        return resultsPerPage;
    }

    public WorklistBehaviourResults getWorklistBehaviourResults() {
        return worklistBehaviourResults;
    }

    public String getWorklistId() {
        return worklistId;
    }

    public void setDataRequestCriteria(List<DataRequestCriteria> dataRequestCriteria) {
        this.dataRequestCriteria = dataRequestCriteria;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setResultsPerPage(int resultsPerPage) {
        this.resultsPerPage = resultsPerPage;
    }

    public void setWorklistBehaviourResults(WorklistBehaviourResults worklistBehaviourResults) {
        this.worklistBehaviourResults = worklistBehaviourResults;
    }

    public void setWorklistId(String worklistId) {
        this.worklistId = worklistId;
    }

}
