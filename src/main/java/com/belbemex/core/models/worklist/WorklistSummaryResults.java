/*
 * Wraps the "Results" array of worklist summaries. The list stays null when the key is missing.
 */
package com.belbemex.core.models.worklist;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class WorklistSummaryResults {

    @JsonProperty("Results")
    private List<WorklistSummaryResult> results;

    public List<WorklistSummaryResult> getResults() {
        return results;
    }

    public void setResults(List<WorklistSummaryResult> results) {
        this.results = results;
    }

}
