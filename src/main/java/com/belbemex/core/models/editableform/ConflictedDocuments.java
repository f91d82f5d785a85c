/*
 * Pairs two HubData values, a current one and a previous one, under the JSON names CurrentHubData
 * and PreviousHubData, so a caller can compare them side by side.
 */
package com.belbemex.core.models.editableform;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.hub.HubData;

public class ConflictedDocuments {
    @JsonProperty("CurrentHubData")
    private HubData currentHubData;
    @JsonProperty("PreviousHubData")
    private HubData previousHubData;
    
    public HubData getCurrentHubData() {
        return this.currentHubData;
    }

    public HubData getPreviousHubData() {
        return this.previousHubData;
    }

    /**
     * Both setters store the given reference as it is, without copying it.
     */
    public void setCurrentHubData(HubData hubData) {
        this.currentHubData = hubData;
    }

    public void setPreviousHubData(HubData hubData) {
        this.previousHubData = hubData;
    }
}
