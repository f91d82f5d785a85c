/*
 * Each figure is a boxed Integer, so a property absent from JSON stays null rather than zero and
 * callers must check before unboxing. No figure is worked out from another: pages is not computed
 * from totalResults and resultsPerPage, and each value is stored as received. Skip and
 * SkippedResults are marked deprecated, which does not stop Jackson from reading and writing them.
 */
package com.belbemex.core.models.base;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Indicates the current paging status for the result set being returned
 */
public class PagingContext extends QueryStatistics {

    @JsonProperty("CurrentPage")
    private Integer currentPage;

    /**
     * CurrentResultFrom and CurrentResultTo are stored as given; nothing checks that From is not
     * above To or ties them to CurrentPage.
     */
    @JsonProperty("CurrentResultFrom")
    private Integer currentResultFrom;

    @JsonProperty("CurrentResultTo")
    private Integer currentResultTo;

    @JsonProperty("Pages")
    private Integer pages;

    @JsonProperty("ResultsPerPage")
    private Integer resultsPerPage;

    @JsonProperty("SearchDescription")
    private String searchDescription;

    /**
     * Still bound to "Skip" in JSON despite the deprecation.
     */
    @JsonProperty("Skip")
    @Deprecated
    private Integer skip;


    @JsonProperty("SkippedResults")
    @Deprecated
    private Integer skippedResults;

    @JsonProperty("TotalResults")
    private Integer totalResults;

    public PagingContext() {
    }



    public Integer getCurrentPage() {
        return currentPage;
    }

    public Integer getCurrentResultFrom() {
        return currentResultFrom;
    }

    public Integer getCurrentResultTo() {
        return currentResultTo;
    }

    public Integer getPages() {
        return pages;
    }

    public Integer getResultsPerPage() {
        return resultsPerPage;
    }

    public String getSearchDescription() {
        return searchDescription;
    }

    @Deprecated
    public Integer getSkip() {
        return skip;
    }

    @Deprecated
    public Integer getSkippedResults() {
        return skippedResults;
    }

    public Integer getTotalResults() {
        return totalResults;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    public void setCurrentResultFrom(Integer currentResultFrom) {
        this.currentResultFrom = currentResultFrom;
    }

    public void setCurrentResultTo(Integer currentResultTo) {
        this.currentResultTo = currentResultTo;
    }

    public void setPages(Integer pages) {
        this.pages = pages;
    }

    public void setResultsPerPage(Integer resultsPerPage) {
        this.resultsPerPage = resultsPerPage;
    }

    public void setSearchDescription(String searchDescription) {
        this.searchDescription = searchDescription;
    }

    @Deprecated
    public void setSkip(Integer skip) {
        this.skip = skip;
    }

    @Deprecated
    public void setSkippedResults(Integer skippedResults) {
        this.skippedResults = skippedResults;
    }

    public void setTotalResults(Integer totalResults) {
        this.totalResults = totalResults;
    }

}
