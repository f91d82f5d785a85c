/*
 * Wraps a letter search response: the LetterSearchCriteria that was applied, together with the
 * list of LetterSearchResult entries it matched, both bound to JSON keys and exposed through plain
 * accessors.
 */
package com.belbemex.core.models.letters;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class LetterSearchResults {

    @JsonProperty("Criteria")
    private LetterSearchCriteria criteria;


    @JsonProperty("Results")
    private List<LetterSearchResult> results;


    public LetterSearchCriteria getCriteria() {
        return criteria;
    }

    public List<LetterSearchResult> getResults() {
        return results;
    }

    public void setCriteria(LetterSearchCriteria criteria) {
        this.criteria = criteria;
    }


    public void setResults(List<LetterSearchResult> results) {
        this.results = results;
    }
}
