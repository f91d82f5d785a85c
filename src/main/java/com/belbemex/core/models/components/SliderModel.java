/*
 * Holds the settings of a slider component on top of the editable-component base, with each field
 * bound to a JSON key through Jackson annotations. Every setter takes a String: text settings are
 * stored as given, while flags and numbers are converted through ValueParser. init supplies
 * numeric defaults, and several getters replace a null or zero field with a fallback, so readers
 * get a usable value even when a setting was never supplied. getValuePropertyNames reports
 * InputValue as the property that carries the slider's value.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.models.base.ComponentData;

import java.util.HashSet;
import java.util.Set;

public class SliderModel extends EditableComponentModel {

    /**
     * Null until set; getInputType then reports "1" in its place.
     */
    @JsonProperty("InputType")
    private String inputType;

    @JsonProperty("InputValue")
    private String inputValue;

    @JsonProperty("IsSliderTickboxVisible")
    private boolean isSliderTickboxVisible;

    @JsonProperty("IsTickChangeEnforced")
    private boolean isTickChangeEnforced;

    /**
     * The JSON key is the plural "IsTicksVisible" while the field and accessors use the singular
     * name, so payloads must use the key shown here.
     */
    @JsonProperty("IsTicksVisible")
    private boolean isTickVisible;

    @JsonProperty("LabelForSliderTickbox")
    private String labelForSliderTickbox;

    @JsonProperty("MaxTrackLabel")
    private String maxTrackLabel;

    @JsonProperty("MaxValue")
    private double maxValue;

    @JsonProperty("MinTrackLabel")
    private String minTrackLabel;

    @JsonProperty("MinValue")
    private double minValue;

    @JsonProperty("OrientationType")
    private String orientationType;

    @JsonProperty("SliderStateWhenTickboxIsTicked")
    private int sliderStateWhenTickboxIsTicked;

    @JsonProperty("SliderStateWhenTickboxIsUnticked")
    private int sliderStateWhenTickboxIsUnticked;

    @JsonProperty("SliderTickboxLabelFontSize")
    private int sliderTickboxLabelFontSize;

    @JsonProperty("TextValueFormatFontSize")
    private int textValueFormatFontSize;

    @JsonProperty("ThumbTintColour")
    private String thumbTintColour;

    /**
     * Declared as float while the range bounds are double, so tick frequency is kept at single
     * precision.
     */
    @JsonProperty("TickFrequency")
    private float tickFrequency;

    @JsonProperty("TrackLabelFontSize")
    private int trackLabelFontSize;

    @JsonProperty("ValueFormatType")
    private String valueFormatType;


    @JsonProperty("ValueToAssignToTickboxOnSelection")
    private String valueToAssignToTickboxOnSelection;

    @JsonProperty("ValueToIncrementBy")
    private double ValueToIncrementBy;


    public SliderModel()
    {
        super();
    }

    public String getInputType() {
        // Only null triggers the fallback, so an empty string is returned unchanged rather than as
        // "1".
        return (inputType == null) ? "1" : inputType;
    }

    public String getInputValue() {
        return inputValue;
    }

    public String getLabelForSliderTickbox() {
        return labelForSliderTickbox;
    }

    public String getMaxTrackLabel() {
        return maxTrackLabel;
    }

    public double getMaxValue(){
        return maxValue;
    }

    public String getMinTrackLabel() {
        return minTrackLabel;
    }

    public double getMinValue () {
        return minValue;
    }

    public String getOrientationType(){
        return (orientationType == null) ? "1" : orientationType;
    }

    public int getSliderStateWhenTickboxIsTicked() {
        return sliderStateWhenTickboxIsTicked;
    }

    public int getSliderStateWhenTickboxIsUnticked() {
        return sliderStateWhenTickboxIsUnticked;
    }

    public int getSliderTickboxLabelFontSize() {
        return sliderTickboxLabelFontSize;
    }

    public int getTextValueFormatFontSize() {
        return textValueFormatFontSize;
    }

    public String getThumbTintColour(){
        // A null colour falls back to the fixed hex string; any non-null value, valid colour or
        // not, is returned as stored.
        return (thumbTintColour == null) ? "#DCDCDC" : thumbTintColour;
    }

    public float getTickFrequency() {
        return tickFrequency;
    }

    public int getTrackLabelFontSize() {
        // Zero means unset here, so both a never-set field and an explicit "0" read as 15; for
        // example, after setTrackLabelFontSize("0") this getter returns 15.
        return (trackLabelFontSize == 0) ? 15 : trackLabelFontSize;
    }

    public String getValueFormatType() {
        return (valueFormatType == null) ? "4" : valueFormatType;
    }

    @Override
    public Set<String> getValuePropertyNames() {

        // A new HashSet is built on every call, so a caller that adds to or clears the result
        // changes only its own copy; the single entry matches the JSON key of inputValue.
        Set<String> valuePropertyNames = new HashSet<>();
        valuePropertyNames.add("InputValue");

        return valuePropertyNames;
    }

    public String getValueToAssignToTickboxOnSelection() {
        return valueToAssignToTickboxOnSelection;
    }

    public double getValueToIncrementBy() {
        return ValueToIncrementBy;
    }

    @Override
    protected void init() {
        // Parent initialisation runs first, then the slider defaults are applied: range 1 to 100,
        // tick frequency 100, tickbox label font size 15, unticked state 1 and ticked state 2.
        super.init();

        this.minValue = 1;
        this.maxValue = 100;
        this.tickFrequency = 100;
        this.sliderTickboxLabelFontSize = 15;
        this.sliderStateWhenTickboxIsUnticked = 1;
        this.sliderStateWhenTickboxIsTicked = 2;
    }

    public boolean isSliderTickboxVisible() {
        return isSliderTickboxVisible;
    }

    public boolean isTickChangeEnforced() {
        return isTickChangeEnforced;
    }

    public boolean isTickVisible() {
        return isTickVisible;
    }

    public void setInputType(String newVal){
        this.inputType = newVal;
    }

    public void setInputValue(String newVal){
        this.inputValue = newVal;
    }

    public void setIsSliderTickboxVisible(String newVal) {
        // The text is turned into a flag by ValueParser.parseBoolean rather than stored, so the
        // field stays a primitive boolean.
        this.isSliderTickboxVisible = ValueParser.parseBoolean(newVal);
    }

    public void setIsTickChangeEnforced(String newVal) {
        this.isTickChangeEnforced = ValueParser.parseBoolean(newVal);
    }

    public void setIsTickVisible(String newVal) {
        this.isTickVisible = ValueParser.parseBoolean(newVal);
    }

    public void setLabelForSliderTickbox(String newVal) {
        this.labelForSliderTickbox = newVal;
    }

    public void setMaxTrackLabel(String newVal) {
        this.maxTrackLabel = newVal;
    }

    public void setMaxValue (String newVal) {
        // A null parse result leaves the current bound in place, so with the init default of 100 a
        // value that yields null keeps the maximum at 100, while "250" sets it to 250.0.
        Double parsed = ValueParser.parseDoubleOrNull(newVal);
        if (parsed != null) this.maxValue = parsed;
    }

    public void setMinTrackLabel(String newVal) {
        this.minTrackLabel = newVal;
    }

    public void setMinValue (String newVal) {
        // Same rule as setMaxValue: the minimum changes only when parsing yields a number,
        // otherwise the init default of 1 or the last valid value stays.
        Double parsed = ValueParser.parseDoubleOrNull(newVal);
        if (parsed != null) this.minValue = parsed;
    }

    public void setOrientationType(String newVal){
        this.orientationType = newVal;
    }

    @JsonProperty
    public void setSliderStateWhenTickboxIsTicked(String newVal) {
        // The state numbers default to 2 (ticked) and 1 (unticked) from init until these setters
        // store the parsed integer.
        this.sliderStateWhenTickboxIsTicked = ValueParser.parseInt(newVal);
    }
    @JsonProperty
    public void setSliderStateWhenTickboxIsUnticked(String newVal) {
        this.sliderStateWhenTickboxIsUnticked = ValueParser.parseInt(newVal);
    }
    @JsonProperty
    public void setSliderTickboxLabelFontSize(String newVal) {
        this.sliderTickboxLabelFontSize = ValueParser.parseInt(newVal);
    }

    public void setTextValueFormatFontSize(String newVal) {
        this.textValueFormatFontSize = ValueParser.parseIntOrNull(newVal);
    }

    public void setThumbTintColour(String newVal){
        this.thumbTintColour = newVal;
    }

    public void setTickFrequency (String newVal) {
        this.tickFrequency = ValueParser.parseFloatOrNull(newVal);
    }

    public void setTrackLabelFontSize(String newVal) {
        // A null parse result is stored as 0, which getTrackLabelFontSize reads as unset and
        // reports as 15.
        Integer parsed = ValueParser.parseIntOrNull(newVal);
        this.trackLabelFontSize = (parsed == null) ? 0 : parsed;
    }

    public void setValueFormatType(String newVal) {
        this.valueFormatType = newVal;
    }

    public void setValueToAssignToTickboxOnSelection(String newVal) {
        this.valueToAssignToTickboxOnSelection = newVal;
    }

    public void setValueToIncrementBy(String newVal) {
        this.ValueToIncrementBy = ValueParser.parseDoubleOrNull(newVal);
    }

    protected SliderModel(ComponentData data)
    {
        super(data);
    }
}
