/*
 * Wraps a list of search result rows under the JSON property Results. The list is null when that
 * property is absent and is returned exactly as stored.
 */
package com.belbemex.core.models.editableform;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class HubDataSourceDataSearchResults {

    @JsonProperty("Results")
    private List<HubDataSourceDataSearchResult> results;

    public List<HubDataSourceDataSearchResult> getResults() {
        return this.results;
    }

    public void setResults(List<HubDataSourceDataSearchResult> results) {
        this.results = results;
    }
}
