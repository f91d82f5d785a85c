/*
 * Model for a label component carrying its text, font size, weight and style, colours, border,
 * placeholder styling and flags for URL detection and truncation. Several setters take text and
 * convert it through ValueParser, while others take boxed numbers that unbox into primitive
 * fields. The text value is the one property it reports as holding its value.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.models.base.ComponentData;

import java.util.HashSet;
import java.util.Set;

public class LabelModel extends EditableComponentModel {

    @JsonProperty("Alignment")
    private String alignment;

    /**
     * The JSON keys are spelled "Colour" while this field and its accessors say "Color".
     */
    @JsonProperty("BackgroundColour")
    private String backgroundColor;

    @JsonProperty("BorderColour")
    private String borderColor;

    @JsonProperty("BorderWeight")
    private Integer borderWeight;

    @JsonProperty("DetectURLs")
    private boolean detectURLs;

    @JsonProperty("DoNotTruncate")
    private boolean doNotTruncate;

    @JsonProperty("FontWeightValue")
    private int fontWeightValue;

    @JsonProperty("IsItalic")
    private boolean isItalic;

    @JsonProperty("PlaceholderText")
    private String placeholderText;

    @JsonProperty("PlaceholderTextColour")
    private String placeholderTextColour;

    @JsonProperty("PlaceholderTextFontSize")
    private float placeholderTextFontSize;

    @JsonProperty("PlaceholderTextWeight")
    private int placeholderTextWeight;

    @JsonProperty("SizeOfFont")
    private float sizeOfFont;

    @JsonProperty("TextColour")
    private String textColour;

    @JsonProperty("TextValue")
    private String textValue;

    public String getAlignment() {
        return this.alignment;
    }

    public String getBackgroundColor() {
        return this.backgroundColor;
    }

    public String getBorderColor() {
        return this.borderColor;
    }

    public Integer getBorderWeight() {
        // Returns the boxed field, which stays null when the JSON omits it.
        return this.borderWeight;
    }

    public boolean getDoNotTruncate() {
        // Delegates to isDoNotTruncate, so both names read one field.
        return isDoNotTruncate();
    }

    public Integer getFontWeightValue() {
        return this.fontWeightValue;
    }

    public boolean getIsItalic() {
        // Reads the same field as isItalic.
        return isItalic();
    }

    public String getPlaceholderText() {
        return this.placeholderText;
    }

    public String getPlaceholderTextColour() {
        return this.placeholderTextColour;
    }

    public float getPlaceholderTextFontSize() {
        return this.placeholderTextFontSize;
    }

    public int getPlaceholderTextWeight() {
        return this.placeholderTextWeight;
    }

    public float getSizeOfFont() {
        return this.sizeOfFont;
    }

    public String getTextColour() {
        return this.textColour;
    }

    public String getTextValue() {
        return this.textValue;
    }

    @Override
    public Set<String> getValuePropertyNames() {
        // A fresh set holding only "TextValue" on each call, which the caller may change without
        // affecting later calls.
        Set<String> additionalPropertyNames = new HashSet<String>();

        additionalPropertyNames.add("TextValue");
        return additionalPropertyNames;
    }

    public boolean isDetectURLs() {
        return this.detectURLs;
    }

    public boolean isDoNotTruncate() {
        return this.doNotTruncate;
    }

    public boolean isItalic() {
        return this.isItalic;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderWeight(String value) {
        // Takes text rather than a number and stores what ValueParser.parseIntOrNull returns; the
        // boxed field can hold a null result.
        this.borderWeight = ValueParser.parseIntOrNull(value);
    }

    public void setDetectURLs(String value) {
        // Converts the text with ValueParser.parseBoolean into a primitive flag.
        this.detectURLs = ValueParser.parseBoolean(value);
    }

    public void setDoNotTruncate(boolean doNotTruncate) {
        this.doNotTruncate = doNotTruncate;
    }

    public void setFontWeightValue(Integer value) {
        // Unboxes into the int field, so a null argument throws NullPointerException.
        this.fontWeightValue = value;
    }

    public void setIsItalic(boolean isItalic) {
        this.isItalic = isItalic;
    }

    public void setPlaceholderText(String placeholderText) {
        this.placeholderText = placeholderText;
    }

    public void setPlaceholderTextColour(String placeholderTextColour) {
        this.placeholderTextColour = placeholderTextColour;
    }

    public void setPlaceholderTextFontSize(String value) {
        // Parses the text with 12f passed as the fallback argument to
        // ValueParser.parseFloatOrDefault.
        this.placeholderTextFontSize = ValueParser.parseFloatOrDefault(value,12f);
    }

    public void setPlaceholderTextWeight(String value) {
        // Same approach for the weight, with 2 passed as the fallback.
        this.placeholderTextWeight = ValueParser.parseIntOrDefault(value,2);
    }

    public void setSizeOfFont(Float value) {
        // The Float argument is unboxed into a primitive, so null throws NullPointerException.
        this.sizeOfFont = value;
    }

    public void setTextColour(String textColour) {
        this.textColour = textColour;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public LabelModel(){
        super();
    }

    protected LabelModel(ComponentData data){
        super(data);
    }
}
