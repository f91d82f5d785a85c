package com.belbemex.core.models.hub;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * CachedEditViewKeys is skipped on read; this class has no field for it.
 */
@JsonIgnoreProperties("CachedEditViewKeys")
public class HubCollectionSearchItem {

    /**
     * Should a detail view be returned for this hub collection search item?
     */
    @JsonProperty("RequireDetailView")
    private boolean requireDetailView = true;

    /**
     * Should a layout view be returned for this hub collection search item?
     */
    @JsonProperty("RequireLayoutView")
    private boolean requireLayoutView = true;

    /**
     * Keys of detail views that the client already has cached.
     */
    @JsonProperty("CachedDetailViewKeys")
    private List<String> cachedDetailViewKeys;

    /**
     * The ID of the hub that should be loaded.
     */
    @JsonProperty("HubId")
    private String hubId;

    /**
     * The ID of the hub data that should be loaded.
     */
    @JsonProperty("HubDataId")
    private String hubDataId;

    /**
     * Keys of summary views that the client already has cached.
     */
    @JsonProperty("CachedSummaryViewKeys")
    private List<String> cachedSummaryViewKeys;

    /**
     * Width and height are boxed, so null means not given, which differs from 0.
     */
    @JsonProperty("Width")
    private Integer width;

    @JsonProperty("Height")
    private Integer height;

    /**
     * Null until set, and returned as the same list reference rather than a copy.
     */
    public List<String> getCachedDetailViewKeys() {
        return cachedDetailViewKeys;
    }

    public List<String> getCachedSummaryViewKeys() {
        return cachedSummaryViewKeys;
    }

    public Integer getHeight() {
        return height;
    }

    /**
     * @return the hubDataId
     */
    public String getHubDataId() {
        return hubDataId;
    }

    /**
     * @return the hubId
     */
    public String getHubId() {
        return hubId;
    }

    public Integer getWidth() {
        return width;
    }

    /**
     * @return the requireDetailView
     */
    public boolean isRequireDetailView() {
        // Both require flags default to true, so a new item, or one read without these keys, asks
        // for both views. Set a flag to false to skip that view.
        return requireDetailView;
    }

    /**
     * @return the requireLayoutView
     */
    public boolean isRequireLayoutView() {
        return requireLayoutView;
    }

    /**
     * Stores the caller's list itself, so later changes to it alter this request.
     */
    public void setCachedDetailViewKeys(List<String> cachedDetailViewKeys) {
        this.cachedDetailViewKeys = cachedDetailViewKeys;
    }

    public void setCachedSummaryViewKeys(List<String> cachedSummaryViewKeys) {
        this.cachedSummaryViewKeys = cachedSummaryViewKeys;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    /**
     * @param hubDataId the hubDataId to set
     */
    public void setHubDataId(String hubDataId) {
        this.hubDataId = hubDataId;
    }

    /**
     * @param hubId the hubId to set
     */
    public void setHubId(String hubId) {
        this.hubId = hubId;
    }

    /**
     * @param requireDetailView the requireDetailView to set
     */
    public void setRequireDetailView(boolean requireDetailView) {
        this.requireDetailView = requireDetailView;
    }

    /**
     * @param requireLayoutView the requireLayoutView to set
     */
    public void setRequireLayoutView(boolean requireLayoutView) {
        this.requireLayoutView = requireLayoutView;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }
}
