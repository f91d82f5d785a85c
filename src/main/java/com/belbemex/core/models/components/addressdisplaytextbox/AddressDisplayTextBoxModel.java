/*
 * Holds the appearance settings of an address text box, plus an optional list of AddressMultiPart
 * entries for addresses split into parts, all bound to JSON keys through Jackson. Colours and
 * placeholder text are stored as given. The list can be set either directly or from a JSON string
 * that JsonUtils parses into AddressMultiPart objects. init sets the default font size; the
 * placeholder font size and both font weights use boxed types, so they stay null until set.
 */
package com.belbemex.core.models.components.addressdisplaytextbox;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.models.base.ComponentData;

import java.util.List;

public class AddressDisplayTextBoxModel extends ComponentData {

    @JsonProperty("AddressMultiParts")
    private List<AddressMultiPart> addressMultiParts;

    @JsonProperty("BackgroundColour")
    private String backgroundColour;

    @JsonProperty("BorderColour")
    private String borderColour;

    @JsonProperty("BorderWeight")
    private int borderWeight;

    @JsonProperty("DisableScroll")
    private boolean disableScroll;

    @JsonProperty("FontColour")
    private String fontColour;

    @JsonProperty("FontSizeValue")
    private float fontSizeValue;

    /**
     * Boxed Integer rather than int, so "not set" stays null instead of becoming 0.
     */
    @JsonProperty("FontWeightValue")
    private Integer fontWeightValue;

    @JsonProperty("IsMultiPartAddress")
    private boolean isMultiPartAddress;

    @JsonProperty("PlaceholderText")
    private String placeholderText;

    @JsonProperty("PlaceholderTextColour")
    private String placeholderTextColour;

    /**
     * A null here is kept as null; unlike fontSizeValue, no default is applied in init.
     */
    @JsonProperty("PlaceholderTextFontSize")
    private Float placeholderTextFontSize;

    @JsonProperty("PlaceholderTextWeight")
    private Integer placeholderTextWeight;




    public AddressDisplayTextBoxModel() {
        super();
    }

    public List<AddressMultiPart> getAddressMultiParts () {
        // Returns the stored list itself, not a copy, and null when neither setter has supplied
        // one.
        return addressMultiParts;
    }

    public String getBackgroundColour () { return backgroundColour; }

    public String getBorderColour () { return borderColour; }

    public int getBorderWeight () { return borderWeight; }

    public boolean getDisableScroll () { return disableScroll; }

    public String getFontColour () { return fontColour; }

    public float getFontSizeValue () { return fontSizeValue; }

    public Integer getFontWeightValue () {
        return fontWeightValue;
    }

    public boolean getIsMultiPartAddress () {
        return isMultiPartAddress;
    }

    public String getPlaceholderText () {
        return placeholderText;
    }

    public String getPlaceholderTextColour () {
        return placeholderTextColour;
    }

    public Float getPlaceholderTextFontSize () {
        return placeholderTextFontSize;
    }

    public Integer getPlaceholderTextWeight () {
        return placeholderTextWeight;
    }

    @Override
    protected void init() {
        // Parent initialisation runs first, then the main font size defaults to 15; the
        // placeholder font size gets no default.
        super.init();

        this.fontSizeValue = 15f;
    }

    public void setAddressMultiParts (String multiparts) {

        // A null string leaves the current list untouched instead of clearing it, so passing null
        // after a list has been set keeps the old entries.
        if (multiparts != null)
        {
            // JsonUtils.fromJsonList converts the JSON text into AddressMultiPart objects, whose
            // JSON keys map through that class's annotations.
            this.addressMultiParts = JsonUtils.fromJsonList(multiparts, AddressMultiPart.class);
        }
    }

    /**
     * Overload for a list that is already built: stores the given list as is, and null here does
     * clear the field.
     */
    public void setAddressMultiParts (List<AddressMultiPart> addressMultiParts) {
        this.addressMultiParts = addressMultiParts;
    }


    public void setBackgroundColour (String backgroundColour)
    {
        this.backgroundColour = backgroundColour;
    }

    public void setBorderColour (String borderColour)
    {
        this.borderColour = borderColour;
    }

    public void setBorderWeight (int borderWeight) {
        this.borderWeight = borderWeight;
    }

    public void setDisableScroll (boolean disableScroll) {
        this.disableScroll = disableScroll;
    }

    public void setFontColour (String fontColour)
    {
        this.fontColour = fontColour;
    }

    public void setFontSizeValue (float fontSizeValue)
    {
        this.fontSizeValue = fontSizeValue;
    }

    public void setFontWeightValue (Integer fontWeightValue) {
        this.fontWeightValue = fontWeightValue;
    }

    public void setIsMultiPartAddress (boolean isMultiPartAddress) {
        this.isMultiPartAddress = isMultiPartAddress;
    }

    public void setPlaceholderText (String placeholderText) {
        this.placeholderText = placeholderText;
    }

    public void setPlaceholderTextColour (String placeholderTextColour) {
        this.placeholderTextColour = placeholderTextColour;
    }

    public void setPlaceholderTextFontSize (Float placeholderTextFontSize) {
        this.placeholderTextFontSize = placeholderTextFontSize;
    }

    public void setPlaceholderTextWeight (Integer placeholderTextWeight) {
        this.placeholderTextWeight = placeholderTextWeight;
    }

    /**
     * Protected constructor that hands an existing ComponentData to the parent constructor.
     */
    protected AddressDisplayTextBoxModel(ComponentData data) {
        super(data);
    }

}
