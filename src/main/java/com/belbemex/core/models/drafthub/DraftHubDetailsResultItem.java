/*
 * Describes one draft hub in a details response: its id and name, plus the lists of data sources,
 * detail views and layouts that belong to it. Jackson fills each field from the capitalised JSON
 * name given by @JsonProperty. The getters return the stored lists themselves, so a caller that
 * changes a returned list changes this item too.
 */
package com.belbemex.core.models.drafthub;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.detailview.HubDetail;
import com.belbemex.core.models.datasource.HubDataSourceResult;
import com.belbemex.core.models.hub.HubLayout;

import java.util.List;

public class DraftHubDetailsResultItem {
    /**
     * This list is left null, not empty, when the JSON has no DataSources entry, and the same
     * holds for DetailsViews and Layouts.
     */
    @JsonProperty("DataSources")
    private List<HubDataSourceResult> dataSources;

    @JsonProperty("DetailsViews")
    private List<HubDetail> detailsViews;

    @JsonProperty("DraftHubId")
    private String draftHubId;

    @JsonProperty("DraftHubName")
    private String draftHubName;

    @JsonProperty("Layouts")
    private List<HubLayout> layouts;

    public List<HubDataSourceResult> getDataSources() {
        return this.dataSources;
    }

    public List<HubDetail> getDetailsViews() {
        return this.detailsViews;
    }

    public String getDraftHubId() {
        return this.draftHubId;
    }

    public String getDraftHubName() {
        return this.draftHubName;
    }

    public List<HubLayout> getLayouts() {
        return this.layouts;
    }

    public void setDataSources(List<HubDataSourceResult> dataSources) {
        this.dataSources = dataSources;
    }

    public void setDetailsViews(List<HubDetail> detailsViews) {
        this.detailsViews = detailsViews;
    }

    public void setDraftHubId(String draftHubId) {
        this.draftHubId = draftHubId;
    }

    public void setDraftHubName(String draftHubName) {
        this.draftHubName = draftHubName;
    }

    public void setLayouts(List<HubLayout> layouts) {
        this.layouts = layouts;
    }
}
