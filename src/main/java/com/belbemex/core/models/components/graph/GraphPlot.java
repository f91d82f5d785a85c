/*
 * Holds one plot of a graph: its type, body and line styling, a rescale flag and, for each axis, a
 * data feed type, data type, date range type, text and date bounds, a name, an order-by code and
 * the property it reads. Field initialisers set the body colour to "000000" and its size to 5, the
 * line colour to "000000" and its weight to 1, and order-by to 1 on both axes. Every other field
 * starts at 0, false or null. The x-axis date bounds have two setters each, one taking a Date and
 * one taking text parsed by DateUtils.parseDate, while the y-axis bounds take only a Date.
 */
package com.belbemex.core.models.components.graph;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.DateUtils;

import java.util.Date;

/**
 * A graph plot.
 */
@SuppressWarnings("PMD.TooManyFields")
public class GraphPlot {
    /**
     * These initialised values stay in place whenever JSON omits the key, since only a setter call
     * changes them.
     */
    @JsonProperty("BodyColour")
    private String bodyColour = "000000";

    @JsonProperty("BodySize")
    private int bodySize = 5;

    @JsonProperty("CollectionProperty")
    private String collectionProperty;

    /**
     * The graph type and the axis type codes read as 0 when never set.
     */
    @JsonProperty("GraphType")
    private int graphType;

    /**
     * The field name starts with is, but the accessors are isRescaleAllowed and setRescaleAllowed,
     * so the bean property is rescaleAllowed; the JSON key comes from this annotation.
     */
    @JsonProperty("IsRescaleAllowed")
    private boolean isRescaleAllowed;

    @JsonProperty("LineColour")
    private String lineColour = "000000";

    @JsonProperty("LineWeight")
    private int lineWeight = 1;

    @JsonProperty("XAxisDataFeedType")
    private int xAxisDataFeedType;

    @JsonProperty("XAxisDataType")
    private int xAxisDataType;

    @JsonProperty("XAxisDateRangeType")
    private int xAxisDateRangeType;

    /**
     * The text bounds and the Date bounds are separate fields; nothing here derives one from the
     * other.
     */
    @JsonProperty("XAxisMaxDataRange")
    private String xAxisMaxDataRange;

    /**
     * Null until one of the two setxAxisMaxDate overloads assigns it.
     */
    @JsonProperty("XAxisMaxDate")
    private Date xAxisMaxDate;

    @JsonProperty("XAxisMinDataRange")
    private String xAxisMinDataRange;

    @JsonProperty("XAxisMinDate")
    private Date xAxisMinDate;

    @JsonProperty("XAxisName")
    private String xAxisName;

    /**
     * Starts at 1, unlike the other int codes on this axis, which start at 0.
     */
    @JsonProperty("XAxisOrderBy")
    private int xAxisOrderBy = 1;

    @JsonProperty("XAxisProperty")
    private String xAxisProperty;

    @JsonProperty("YAxisDataFeedType")
    private int yAxisDataFeedType;

    @JsonProperty("YAxisDataType")
    private int yAxisDataType;

    @JsonProperty("YAxisDateRangeType")
    private int yAxisDateRangeType;

    @JsonProperty("YAxisMaxDataRange")
    private String yAxisMaxDataRange;

    /**
     * The y-axis dates have only Date setters, so their JSON values go through Jackson's own Date
     * handling instead of DateUtils.
     */
    @JsonProperty("YAxisMaxDate")
    private Date yAxisMaxDate;

    @JsonProperty("YAxisMinDataRange")
    private String yAxisMinDataRange;

    /**
     * Like yAxisMaxDate, this has only a Date setter.
     */
    @JsonProperty("YAxisMinDate")
    private Date yAxisMinDate;

    @JsonProperty("YAxisName")
    private String yAxisName;

    /**
     * Starts at 1, matching xAxisOrderBy.
     */
    @JsonProperty("YAxisOrderBy")
    private int yAxisOrderBy = 1;

    @JsonProperty("YAxisProperty")
    private String yAxisProperty;

    public String getBodyColour() {
        return this.bodyColour;
    }

    public int getBodySize() {
        return this.bodySize;
    }

    public String getCollectionProperty() {
        return this.collectionProperty;
    }

    public int getGraphType() {
        return this.graphType;
    }

    public String getLineColour() {
        return this.lineColour;
    }

    public int getLineWeight() {
        return this.lineWeight;
    }

    public int getxAxisDataFeedType() {
        return this.xAxisDataFeedType;
    }

    public int getxAxisDataType() {
        return this.xAxisDataType;
    }

    public int getxAxisDateRangeType() {
        return this.xAxisDateRangeType;
    }

    public String getxAxisMaxDataRange() {
        return this.xAxisMaxDataRange;
    }

    /**
     * Returns the stored Date itself; Date is mutable, so changing it through this reference
     * changes the plot.
     */
    public Date getxAxisMaxDate() {
        return this.xAxisMaxDate;
    }

    public String getxAxisMinDataRange() {
        return this.xAxisMinDataRange;
    }

    public Date getxAxisMinDate() {
        return this.xAxisMinDate;
    }

    public String getxAxisName() {
        return this.xAxisName;
    }

    public int getxAxisOrderBy() {
        return this.xAxisOrderBy;
    }

    public String getxAxisProperty() {
        return this.xAxisProperty;
    }

    public int getyAxisDataFeedType() {
        return this.yAxisDataFeedType;
    }

    public int getyAxisDataType() {
        return this.yAxisDataType;
    }

    public int getyAxisDateRangeType() {
        return this.yAxisDateRangeType;
    }

    public String getyAxisMaxDataRange() {
        return this.yAxisMaxDataRange;
    }

    public Date getyAxisMaxDate() {
        return this.yAxisMaxDate;
    }

    public String getyAxisMinDataRange() {
        return this.yAxisMinDataRange;
    }

    public Date getyAxisMinDate() {
        return this.yAxisMinDate;
    }

    public String getyAxisName() {
        return this.yAxisName;
    }

    public int getyAxisOrderBy() {
        return this.yAxisOrderBy;
    }

    public String getyAxisProperty() {
        return this.yAxisProperty;
    }

    /**
     * Reads the field behind the JSON key IsRescaleAllowed; it is false when never set.
     */
    public boolean isRescaleAllowed() {
        return this.isRescaleAllowed;
    }

    public void setBodyColour(final String bodyColour) {
        this.bodyColour = bodyColour;
    }

    public void setBodySize(final int bodySize) {
        this.bodySize = bodySize;
    }

    public void setCollectionProperty(final String collectionProperty) {
        this.collectionProperty = collectionProperty;
    }

    public void setGraphType(final int graphType) {
        this.graphType = graphType;
    }

    public void setLineColour(final String lineColour) {
        this.lineColour = lineColour;
    }

    public void setLineWeight(final int lineWeight) {
        this.lineWeight = lineWeight;
    }

    public void setRescaleAllowed(final boolean isRescaleAllowed) {
        this.isRescaleAllowed = isRescaleAllowed;
    }

    public void setxAxisDataFeedType(final int xAxisDataFeedType) {
        this.xAxisDataFeedType = xAxisDataFeedType;
    }

    public void setxAxisDataType(final int xAxisDataType) {
        this.xAxisDataType = xAxisDataType;
    }

    public void setxAxisDateRangeType(final int xAxisDateRangeType) {
        this.xAxisDateRangeType = xAxisDateRangeType;
    }

    public void setxAxisMaxDataRange(final String xAxisMaxDataRange) {
        this.xAxisMaxDataRange = xAxisMaxDataRange;
    }

    /**
     * Stores the given Date as is, null included, whereas the String overload leaves the field
     * alone on null.
     */
    public void setxAxisMaxDate(final Date xAxisMaxDate) {
        this.xAxisMaxDate = xAxisMaxDate;
    }

    public void setxAxisMinDataRange(final String xAxisMinDataRange) {
        this.xAxisMinDataRange = xAxisMinDataRange;
    }

    public void setxAxisMinDate(final Date xAxisMinDate) {
        this.xAxisMinDate = xAxisMinDate;
    }

    public void setxAxisName(final String xAxisName) {
        this.xAxisName = xAxisName;
    }

    public void setxAxisOrderBy(final int xAxisOrderBy) {
        this.xAxisOrderBy = xAxisOrderBy;
    }

    public void setxAxisProperty(final String xAxisProperty) {
        this.xAxisProperty = xAxisProperty;
    }

    public void setyAxisDataFeedType(final int yAxisDataFeedType) {
        this.yAxisDataFeedType = yAxisDataFeedType;
    }

    public void setyAxisDataType(final int yAxisDataType) {
        this.yAxisDataType = yAxisDataType;
    }

    public void setyAxisDateRangeType(final int yAxisDateRangeType) {
        this.yAxisDateRangeType = yAxisDateRangeType;
    }

    public void setyAxisMaxDataRange(final String yAxisMaxDataRange) {
        this.yAxisMaxDataRange = yAxisMaxDataRange;
    }

    public void setyAxisMaxDate(final Date yAxisMaxDate) {
        this.yAxisMaxDate = yAxisMaxDate;
    }

    public void setyAxisMinDataRange(final String yAxisMinDataRange) {
        this.yAxisMinDataRange = yAxisMinDataRange;
    }

    /**
     * The only way to set this field; unlike the x axis, there is no text overload.
     */
    public void setyAxisMinDate(final Date yAxisMinDate) {
        this.yAxisMinDate = yAxisMinDate;
    }

    public void setyAxisName(final String yAxisName) {
        this.yAxisName = yAxisName;
    }

    public void setyAxisOrderBy(final int yAxisOrderBy) {
        this.yAxisOrderBy = yAxisOrderBy;
    }

    public void setyAxisProperty(final String yAxisProperty) {
        this.yAxisProperty = yAxisProperty;
    }

    /**
     * The annotation makes Jackson pick this String overload over the Date one. A null value is
     * ignored, so an existing date is kept. Anything else is parsed by DateUtils.parseDate.
     */
    @JsonProperty
    public void setxAxisMaxDate(final String value) {
        // Skipping null keeps a date set earlier, for example through the Date overload.
        if (value != null) {
            // The parse result is stored directly, with no check of what DateUtils.parseDate
            // returns.
            this.xAxisMaxDate = DateUtils.parseDate(value);
        }
    }

    /**
     * Works like the String setxAxisMaxDate: null leaves the existing min date, and anything else
     * is parsed by DateUtils.parseDate and stored.
     */
    @JsonProperty
    public void setxAxisMinDate(final String value) {
        if (value != null) {
            this.xAxisMinDate = DateUtils.parseDate(value);
        }
    }
}
