package com.belbemex.core.models.hub;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Wraps a {@link HubCollection} together with the search criteria used for it.
 */
@SuppressWarnings("all")
public class HubCollectionResults {

    /**
     * Either field is null when the response omits its key, so callers must check both before use.
     */
    @JsonProperty("Result")
    private HubCollection result;

    @JsonProperty("SearchCriteria")
    private HubCollectionSearchCriteria searchCriteria;

    /**
     * @return the result
     */
    public HubCollection getResult() {
        return result;
    }

    /**
     * @return the searchCriteria
     */
    public HubCollectionSearchCriteria getSearchCriteria() {
        return searchCriteria;
    }

    /**
     * @param result the result to set
     */
    public void setResult(HubCollection result) {
        this.result = result;
    }

    /**
     * @param searchCriteria the searchCriteria to set
     */
    public void setSearchCriteria(HubCollectionSearchCriteria searchCriteria) {
        this.searchCriteria = searchCriteria;
    }

}
