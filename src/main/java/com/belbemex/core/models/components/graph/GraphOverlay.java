/*
 * Holds one overlay of a graph: a label, a type code, the properties it covers as one string, line
 * and region colours, and a list of OverlayPoint entries. Both colours start at "969696" through
 * field initialisers, so they keep that value when no setter runs. The points arrive as JSON text
 * and are parsed by JsonUtils.fromJsonList.
 */
package com.belbemex.core.models.components.graph;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.JsonUtils;

import java.util.List;

/**
 * A graph overlay.
 */
public class GraphOverlay {
    @JsonProperty("OverlayLabel")
    private String overlayLabel;

    /**
     * The initialiser is the only default; a setter call with null replaces it with null.
     */
    @JsonProperty("OverlayLineColour")
    private String overlayLineColour = "969696";

    @JsonProperty("OverlayPoints")
    private List<OverlayPoint> overlayPoints;

    @JsonProperty("OverlayRegionColour")
    private String overlayRegionColour = "969696";

    @JsonProperty("OverlayType")
    private int overlayType;

    /**
     * All the properties are held in one string; nothing here splits it.
     */
    @JsonProperty("PropertiesToOverlay")
    private String propertiesToOverlay;

    public String getOverlayLabel() {
        return this.overlayLabel;
    }

    public String getOverlayLineColour() {
        return this.overlayLineColour;
    }

    public List<OverlayPoint> getOverlayPoints() {
        return this.overlayPoints;
    }

    public String getOverlayRegionColour() {
        return this.overlayRegionColour;
    }

    public int getOverlayType() {
        return this.overlayType;
    }

    public String getPropertiesToOverlay() {
        return this.propertiesToOverlay;
    }

    public void setOverlayLabel(final String overlayLabel) {
        this.overlayLabel = overlayLabel;
    }

    public void setOverlayLineColour(final String overlayLineColour) {
        this.overlayLineColour = overlayLineColour;
    }

    /**
     * Replaces the whole list with the parse result, with no null check.
     */
    @JsonProperty
    public void setOverlayPoints(final String json) {
        this.overlayPoints = JsonUtils.fromJsonList(json, OverlayPoint.class);
    }

    public void setOverlayRegionColour(final String overlayRegionColour) {
        this.overlayRegionColour = overlayRegionColour;
    }

    public void setOverlayType(final int overlayType) {
        this.overlayType = overlayType;
    }

    public void setPropertiesToOverlay(final String propertiesToOverlay) {
        this.propertiesToOverlay = propertiesToOverlay;
    }
}
