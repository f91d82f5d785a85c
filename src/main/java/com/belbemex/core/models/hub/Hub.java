package com.belbemex.core.models.hub;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * These keys are skipped when a hub is read, so payloads carrying them still bind.
 */
@JsonIgnoreProperties(value = {"_displayConditions", "XTile", "YTile", "ShowEdit", "CanEdit"})
@SuppressWarnings("unused")
public class Hub implements Serializable {

    /**
     * The id of the hub
     */
    @JsonProperty("HubId")
    private String hubId;

    /**
     * The name of the hub
     */
    @JsonProperty("HubName")
    private String hubName;

    /**
     * The height of the hub layout
     */
    @JsonProperty("LayoutHeight")
    private Integer layoutHeight;

    /**
     * The width of the hub layout
     */
    @JsonProperty("LayoutWidth")
    private Integer layoutWidth;

    @JsonProperty("DisplayConditions")
    private List<DisplayConditions> displayConditions;

    public List<DisplayConditions> getDisplayConditions() {
        return displayConditions;
    }

    /**
     * @return the hubId
     */
    public String getHubId() {
        return hubId;
    }

    /**
     * @return the hubName
     */
    public String getHubName() {
        return hubName;
    }

    /**
     * @return the layoutHeight, set to 1 if it was not set
     */
    public Integer getLayoutHeight() {
        // Reading the height replaces a missing value with 1 and stores it. After the first call
        // the field is no longer null, and every later read or serialization sees 1.
        if (layoutHeight == null) {
            layoutHeight = 1;
        }
        return layoutHeight;
    }

    /**
     * @return the layoutWidth, set to 1 if it was not set
     */
    public int getLayoutWidth() {
        // Same default as the height, but the stored value is unboxed and returned as a primitive
        // int.
        if (layoutWidth == null) {
            layoutWidth = 1;
        }
        return layoutWidth;
    }

    public void setDisplayConditions(List<DisplayConditions> displayConditions) {
        this.displayConditions = displayConditions;
    }

    /**
     * @param hubId the hubId to set
     */
    public void setHubId(String hubId) {
        this.hubId = hubId;
    }

    /**
     * @param hubName the hubName to set
     */
    public void setHubName(String hubName) {
        this.hubName = hubName;
    }

    /**
     * @param height the layoutHeight to set
     */
    public void setLayoutHeight(int height) {
        this.layoutHeight = height;
    }

    /**
     * @param width the layoutWidth to set
     */
    public void setLayoutWidth(int width) {
        this.layoutWidth = width;
    }
}
