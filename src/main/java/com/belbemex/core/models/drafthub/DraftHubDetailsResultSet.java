/*
 * Wraps the list of draft hub items returned for a details request under the JSON property
 * DraftHubs.
 */
package com.belbemex.core.models.drafthub;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DraftHubDetailsResultSet {
    @JsonProperty("DraftHubs")
    private List<DraftHubDetailsResultItem> draftHubs;

    /**
     * The constructor is private, so code outside this class cannot create an instance with new,
     * while Jackson can still use it when reading JSON.
     */
    private DraftHubDetailsResultSet() {
    }

    public List<DraftHubDetailsResultItem> getDraftHubs() {
        return this.draftHubs;
    }

    public void setDraftHubs(List<DraftHubDetailsResultItem> draftHubs) {
        this.draftHubs = draftHubs;
    }
}
