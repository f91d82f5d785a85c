/*
 * Holds the settings of a data-format component on top of the shared ComponentData state: box
 * styling, font settings, a format string and a list of DataPart entries. The parts can be set in
 * two ways: as a ready list, which is stored as given, or as JSON text, which is parsed through
 * JsonUtils.fromJsonList. The parsed list is kept only when both the text and the parse result are
 * non-null. Font size and weight are boxed, so an unset value reads as null rather than 0.
 */
package com.belbemex.core.models.components.dataformat;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.models.base.ComponentData;

import java.util.List;

/**
 * Component data for Data Format Component.
 */
public class DataFormatModel extends ComponentData {
    @JsonProperty("Alignment")
    private String alignment;
    @JsonProperty("BackgroundColour")
    private String backgroundColour;
    @JsonProperty("BorderColour")
    private String borderColour;
    @JsonProperty("BorderWeight")
    private int borderWeight;
    @JsonProperty("DataParts")
    private List<DataPart> dataParts;
    @JsonProperty("FontColour")
    private String fontColour;
    /**
     * A Float rather than a float, so it stays null when unset; a caller that unboxes it without
     * checking gets a NullPointerException.
     */
    @JsonProperty("FontSizeValue")
    private Float fontSizeValue;
    /**
     * Boxed for the same reason as fontSizeValue, unlike borderWeight, which reads as 0 when
     * unset.
     */
    @JsonProperty("FontWeightValue")
    private Integer fontWeightValue;
    @JsonProperty("Format")
    private String format;
    @JsonProperty("VContentAlignment")
    private String vAlignment;

    /**
     * The default constructor is required to deserialize models.
     */
    public DataFormatModel() {
        // Intentionally empty
    }

    public String getAlignment() {
        return this.alignment;
    }

    public String getBackgroundColour() {
        return this.backgroundColour;
    }

    public String getBorderColour() {
        return this.borderColour;
    }

    public int getBorderWeight() {
        return this.borderWeight;
    }

    public List<DataPart> getDataParts() {
        return this.dataParts;
    }

    public String getFontColour() {
        return this.fontColour;
    }

    public Float getFontSizeValue() {
        return this.fontSizeValue;
    }

    public Integer getFontWeightValue() {
        return this.fontWeightValue;
    }

    public String getFormat() {
        return this.format;
    }

    public String getVAlignment() {
        return this.vAlignment;
    }

    public void setAlignment(final String alignment) {
        this.alignment = alignment;
    }

    public void setBackgroundColour(final String backgroundColour) {
        this.backgroundColour = backgroundColour;
    }

    public void setBorderColour(final String borderColour) {
        this.borderColour = borderColour;
    }

    public void setBorderWeight(final int borderWeight) {
        this.borderWeight = borderWeight;
    }

    /**
     * Stores the given list reference, null included; the String overload below behaves
     * differently.
     */
    public void setDataParts(final List<DataPart> dataParts) {
        this.dataParts = dataParts;
    }

    public void setFontColour(final String fontColour) {
        this.fontColour = fontColour;
    }

    public void setFontSizeValue(final Float fontSizeValue) {
        this.fontSizeValue = fontSizeValue;
    }

    public void setFontWeightValue(final Integer fontWeightValue) {
        this.fontWeightValue = fontWeightValue;
    }

    public void setFormat(final String format) {
        this.format = format;
    }

    public void setVAlignment(final String vAlignment) {
        this.vAlignment = vAlignment;
    }

    /**
     * Passes on only the ComponentData state; every field here starts as null, or 0 for
     * borderWeight.
     */
    protected DataFormatModel(final ComponentData copy) {
        super(copy);
    }

    public void setDataParts(final String json) {
        if (json != null) {
            final List<DataPart> controlValue = JsonUtils.fromJsonList(json, DataPart.class);

            // A null parse result is skipped, so the earlier list survives instead of being
            // cleared.
            if (controlValue != null) {
                this.dataParts = controlValue;
            }
        }
    }
}
