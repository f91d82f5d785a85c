/*
 * Holds one part of a data-format component: the path and property that locate a value, an int
 * data type, case and transform options with a transform value, and a per-part font colour and
 * weight. DataFormatModel keeps a list of these, built from JSON or set directly.
 */
package com.belbemex.core.models.components.dataformat;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Data part of the Data Format Model.
 */
public class DataPart {
    /**
     * The int codes here read as 0 when JSON omits them.
     */
    @JsonProperty("CaseOption")
    private int caseOption;

    @JsonProperty("DataType")
    private int dataType;

    /**
     * The Java name uses fontColor while the JSON key is FontColour; the annotation, not the field
     * name, decides the key.
     */
    @JsonProperty("FontColour")
    private String fontColor;

    /**
     * A plain int here, so an absent weight reads as 0, unlike the nullable Integer in
     * DataFormatModel.
     */
    @JsonProperty("FontWeightValue")
    private int fontWeightValue;

    @JsonProperty("Path")
    private String path;

    @JsonProperty("Property")
    private String property;

    @JsonProperty("TransformOption")
    private int transformOption;

    @JsonProperty("TransformValue")
    private String transformValue;

    public int getCaseOption() {
        return this.caseOption;
    }

    public int getDataType() {
        return this.dataType;
    }

    public String getFontColor() {
        return this.fontColor;
    }

    public int getFontWeightValue() {
        return this.fontWeightValue;
    }

    public String getPath() {
        return this.path;
    }

    public String getProperty() {
        return this.property;
    }

    public int getTransformOption() {
        return this.transformOption;
    }

    public String getTransformValue() {
        return this.transformValue;
    }

    public void setCaseOption(final int caseOption) {
        this.caseOption = caseOption;
    }

    public void setDataType(final int dataType) {
        this.dataType = dataType;
    }

    public void setFontColor(final String fontColor) {
        this.fontColor = fontColor;
    }

    public void setFontWeightValue(final int fontWeightValue) {
        this.fontWeightValue = fontWeightValue;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    public void setProperty(final String property) {
        this.property = property;
    }

    public void setTransformOption(final int transformOption) {
        this.transformOption = transformOption;
    }

    public void setTransformValue(final String transformValue) {
        this.transformValue = transformValue;
    }
}
