/*
 * Holds the settings of a graph component on top of ComponentData: axis border styling, a
 * background colour, a title, and font colour, size and weight for the title and each axis. It
 * also holds two lists, one of GraphOverlay entries and one of GraphPlot entries. Both lists are
 * set from JSON text that JsonUtils.fromJsonList parses, and each call replaces the whole list.
 * The init override runs the base init first and then fills in styling defaults, which later
 * setter calls overwrite.
 */
package com.belbemex.core.models.components.graph;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.models.base.ComponentData;

import java.util.List;

/**
 * Component data for Graph Component.
 */
@Deprecated
public class GraphModel extends ComponentData {
    /**
     * Colours are kept as plain strings; init sets this one to "000000".
     */
    @JsonProperty("AxisBorderColour")
    private String axisBorderColour;
    @JsonProperty("AxisBorderWeight")
    private int axisBorderWeight;
    @JsonProperty("BackgroundColour")
    private String backgroundColour;
    @JsonProperty("GraphOverlays")
    private List<GraphOverlay> graphOverlays;
    @JsonProperty("GraphPlots")
    private List<GraphPlot> graphPlots;
    @JsonProperty("GraphTitle")
    private String graphTitle;
    @JsonProperty("TitleFontColour")
    private String titleFontColour;
    /**
     * The font sizes are doubles here, whereas CountComponentModel and DataFormatModel use float
     * or Float.
     */
    @JsonProperty("TitleFontSize")
    private double titleFontSize;
    @JsonProperty("TitleFontWeight")
    private int titleFontWeight;
    @JsonProperty("XAxisFontColour")
    private String xAxisFontColour;
    @JsonProperty("XAxisFontSize")
    private double xAxisFontSize;
    @JsonProperty("XAxisFontWeight")
    private int xAxisFontWeight;
    @JsonProperty("YAxisFontColour")
    private String yAxisFontColour;
    @JsonProperty("YAxisFontSize")
    private double yAxisFontSize;
    @JsonProperty("YAxisFontWeight")
    private int yAxisFontWeight;

    /**
     * The default constructor is required to deserialize models.
     */
    public GraphModel() {
        // Intentionally empty
    }

    public String getAxisBorderColour() {
        return this.axisBorderColour;
    }

    public int getAxisBorderWeight() {
        return this.axisBorderWeight;
    }

    public String getBackgroundColour() {
        return this.backgroundColour;
    }

    public List<GraphOverlay> getGraphOverlays() {
        return this.graphOverlays;
    }

    public List<GraphPlot> getGraphPlots() {
        return this.graphPlots;
    }

    public String getGraphTitle() {
        return this.graphTitle;
    }

    public String getTitleFontColour() {
        return this.titleFontColour;
    }

    public double getTitleFontSize() {
        return this.titleFontSize;
    }

    public int getTitleFontWeight() {
        return this.titleFontWeight;
    }

    /**
     * The lower-case x after get matches the field's casing: bean introspection derives the
     * property name xAxisFontColour from this getter, while getXAxisFontColour would give
     * XAxisFontColour.
     */
    public String getxAxisFontColour() {
        return this.xAxisFontColour;
    }

    public double getxAxisFontSize() {
        return this.xAxisFontSize;
    }

    public int getxAxisFontWeight() {
        return this.xAxisFontWeight;
    }

    public String getyAxisFontColour() {
        return this.yAxisFontColour;
    }

    public double getyAxisFontSize() {
        return this.yAxisFontSize;
    }

    public int getyAxisFontWeight() {
        return this.yAxisFontWeight;
    }

    /**
     * Runs the base init first so its defaults are in place, then sets the colours to "000000",
     * the border weight to 1, the font weights to 2 and the font sizes to 12 for the title and
     * both axes. The background colour, the title and the two lists are not touched and keep
     * whatever they held.
     */
    @Override
    protected void init() {
        super.init();

        this.axisBorderColour = "000000";
        this.axisBorderWeight = 1;
        this.titleFontColour = "000000";
        this.titleFontWeight = 2;
        this.titleFontSize = 12;
        this.xAxisFontColour = "000000";
        this.xAxisFontWeight = 2;
        this.xAxisFontSize = 12;
        this.yAxisFontColour = "000000";
        this.yAxisFontWeight = 2;
        this.yAxisFontSize = 12;
    }

    public void setAxisBorderColour(final String axisBorderColour) {
        this.axisBorderColour = axisBorderColour;
    }

    public void setAxisBorderWeight(final int axisBorderWeight) {
        this.axisBorderWeight = axisBorderWeight;
    }

    public void setBackgroundColour(final String backgroundColour) {
        this.backgroundColour = backgroundColour;
    }

    /**
     * Takes the overlays as JSON text and replaces the list with what JsonUtils.fromJsonList
     * returns, null included, since no check is made here.
     */
    @JsonProperty
    public void setGraphOverlays(final String json) {
        this.graphOverlays = JsonUtils.fromJsonList(json, GraphOverlay.class);
    }

    /**
     * Same as setGraphOverlays, but parsing into GraphPlot entries.
     */
    @JsonProperty
    public void setGraphPlots(final String json) {
        this.graphPlots = JsonUtils.fromJsonList(json, GraphPlot.class);
    }

    public void setGraphTitle(final String graphTitle) {
        this.graphTitle = graphTitle;
    }

    public void setTitleFontColour(final String titleFontColour) {
        this.titleFontColour = titleFontColour;
    }

    /**
     * Stores the value as given, overwriting init's default of 12.
     */
    public void setTitleFontSize(final double titleFontSize) {
        this.titleFontSize = titleFontSize;
    }

    public void setTitleFontWeight(final int titleFontWeight) {
        this.titleFontWeight = titleFontWeight;
    }

    public void setxAxisFontColour(final String xAxisFontColour) {
        this.xAxisFontColour = xAxisFontColour;
    }

    public void setxAxisFontSize(final double xAxisFontSize) {
        this.xAxisFontSize = xAxisFontSize;
    }

    public void setxAxisFontWeight(final int xAxisFontWeight) {
        this.xAxisFontWeight = xAxisFontWeight;
    }

    public void setyAxisFontColour(final String yAxisFontColour) {
        this.yAxisFontColour = yAxisFontColour;
    }

    public void setyAxisFontSize(final double yAxisFontSize) {
        this.yAxisFontSize = yAxisFontSize;
    }

    public void setyAxisFontWeight(final int yAxisFontWeight) {
        this.yAxisFontWeight = yAxisFontWeight;
    }

    /**
     * Passes on only the ComponentData state; nothing declared in this class is copied.
     */
    protected GraphModel(final ComponentData copy) {
        super(copy);
    }
}
