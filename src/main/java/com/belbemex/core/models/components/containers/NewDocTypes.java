/*
 * Pairs a display text with a hub schema id in a plain Jackson bean with no superclass and no
 * logic. Both fields stay null until set.
 */
package com.belbemex.core.models.components.containers;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NewDocTypes {

    @JsonProperty(value = "DisplayText")
    private String displayText;

    @JsonProperty(value = "HubSchemaId")
    private String hubSchemaId;

    public NewDocTypes() {
    }

    public String getDisplayText() {
        return displayText;
    }

    public String getHubSchemaId() {
        return hubSchemaId;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setHubSchemaId(String hubSchemaId) {
        this.hubSchemaId = hubSchemaId;
    }
}
