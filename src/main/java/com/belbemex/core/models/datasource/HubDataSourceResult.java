package com.belbemex.core.models.datasource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.DataValue;

import java.util.List;

/**
 * One page of a hub data source's values, with the paging totals and the views (by id) that
 * show it.
 */
public class HubDataSourceResult {

    @JsonProperty("DataSource")
    private HubDataSource dataSource;

    @JsonProperty("Page")
    private int page;

    @JsonProperty("TotalPages")
    private int totalPages;

    @JsonProperty("TotalResults")
    private int totalResults;

    @JsonProperty("Values")
    private List<DataValue> values;

    @JsonProperty("LinkedViewReferences")
    private List<String> linkedViewReferences;

    public HubDataSource getDataSource() { return dataSource; }

    public int getPage() { return page; }

    public int getTotalPages() { return totalPages; }

    public int getTotalResults() { return totalResults; }

    public List<DataValue> getValues() { return values; }

    public List<String> getLinkedViewReferences() { return linkedViewReferences; }

    public void setDataSource(HubDataSource dataSource) { this.dataSource = dataSource; }

    public void setPage(int page) { this.page = page; }

    public void setTotalPages(int totalPages) { this.totalPages = totalPages; }

    public void setTotalResults(int totalResults) { this.totalResults = totalResults; }

    public void setValues(List<DataValue> values) { this.values = values; }

    public void setLinkedViewReferences(List<String> linkedViewReferences) { this.linkedViewReferences = linkedViewReferences; }
}
