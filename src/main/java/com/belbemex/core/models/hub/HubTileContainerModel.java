/*
 * Holds a tile container's centring flag and its list of hubs, bound to JSON names by Jackson
 * annotations or filled through setters that accept strings.
 */
package com.belbemex.core.models.hub;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.models.base.ComponentData;

import java.util.List;

/**
 * TileContainerModel class with hub collection
 */
public class HubTileContainerModel extends ComponentData  {

    @JsonProperty("Centralise")
    private boolean centralise;

    @JsonProperty("HubDetails")
    private List<Hub> hubDetails;

    protected HubTileContainerModel(ComponentData componentData) {
        super(componentData);
    }

    public HubTileContainerModel() {
        super();
    }

    // region getters

    public boolean getCentralise() {
        return centralise;
    }

    public List<Hub> getHubDetails() {
        return hubDetails;
    }

    // endregion

    // region setters

    public void setCentralise(String centralise) {
        // Parses the string with ValueParser.parseBoolean; the boolean overload below stores its
        // value directly.
        this.centralise = ValueParser.parseBoolean(centralise);
    }

    public void setCentralise(boolean centralise) {
        this.centralise = centralise;
    }

    /**
     * Decodes a JSON string into Hub objects with JsonUtils, replacing any earlier list.
     */
    public void setHubDetails(String json) {
        this.hubDetails = JsonUtils.fromJsonList(json, Hub.class);
    }

    // endregion
}
