/*
 * Holds a button component's settings for Jackson, on top of EditableComponentModel. Values from
 * JSON arrive as text through the String setter overloads marked @JsonProperty. Those overloads
 * parse the text with ValueParser, or, for the per-state list, with JsonUtils.fromJsonList into
 * ButtonState objects. The typed setters carry @JsonIgnore and serve Java callers. init fills in
 * the button defaults, and either kind of setter overwrites them when called after it.
 */
package com.belbemex.core.models.components.button;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.models.base.ComponentData;
import com.belbemex.core.models.components.EditableComponentModel;

import java.util.List;
import java.util.Set;

public class ButtonModel extends EditableComponentModel {

    @JsonProperty("BorderWeight")
    private int borderWeight;

    @JsonProperty("ButtonColour")
    private String buttonColour;

    @JsonProperty("PressModeType")
    private int buttonPressModeType;

    @JsonProperty("States")
    private List<ButtonState> buttonStates;

    /**
     * Boxed so it can hold null, which only the String setter can store, through parseIntOrNull.
     * The other numeric fields are primitives and always hold a number.
     */
    @JsonProperty("FontWeightValue")
    private Integer fontWeightValue;

    @JsonProperty(value = "SizeOfFont")
    private double sizeOfFont;

    @JsonProperty("State")
    private int state;

    @JsonProperty(value = "StyleType")
    private int styleType;

    @JsonProperty("TextColour")
    private String textColour;

    public ButtonModel() {
    }

    public int getBorderWeight() {
        return borderWeight;
    }

    public String getButtonColour() {
        return buttonColour;
    }

    public int getButtonPressModeType() {
        return buttonPressModeType;
    }

    public List<ButtonState> getButtonStates() {
        return buttonStates;
    }

    public Integer getFontWeightValue() {
        return fontWeightValue;
    }

    public double getSizeOfFont() {
        return sizeOfFont;
    }

    public int getState() {
        return state;
    }

    public int getStyleType() {
        return styleType;
    }

    public String getTextColour() {
        return textColour;
    }

    @Override
    protected void init() {
        super.init();
        // These assignments run after the base init and set every button field except
        // buttonStates, which stays null until one of its setters runs. The int literal 15 is
        // widened to 15.0 for the double sizeOfFont.
        styleType = 3;
        buttonPressModeType = 1;
        state = 1;
        buttonColour = "#555555";
        borderWeight = 2;
        textColour = "#212121";
        sizeOfFont = 15;
        fontWeightValue = 2;
    }

    @JsonIgnore
    public void setBorderWeight(int borderWeight) {
        this.borderWeight = borderWeight;
    }

    public void setButtonColour(String buttonColour) {
        this.buttonColour = buttonColour;
    }

    @JsonIgnore
    public void setButtonPressModeType(int buttonPressModeType) {
        this.buttonPressModeType = buttonPressModeType;
    }

    @JsonIgnore
    public void setButtonStates(List<ButtonState> buttonStates) {
        this.buttonStates = buttonStates;
    }

    /**
     * Writes styleType, the same field that setStyleType(int) and init write. Whichever of these
     * runs last decides the stored style.
     */
    @JsonProperty
    public void setButtonStyleType(String value) {
        this.styleType = ValueParser.parseInt(value);
    }

    @JsonIgnore
    public void setFontWeightValue(Integer fontWeightValue) {
        this.fontWeightValue = fontWeightValue;
    }

    @JsonIgnore
    public void setSizeOfFont(double sizeOfFont) {
        this.sizeOfFont = sizeOfFont;
    }

    @JsonIgnore
    public void setState(int state) {
        this.state = state;
    }

    @JsonIgnore
    public void setStyleType(int styleType) {
        this.styleType = styleType;
    }

    public void setTextColour(String textColour) {
        this.textColour = textColour;
    }

    protected ButtonModel(ComponentData cd) {
        super(cd);
    }

    @JsonProperty
    public void setBorderWeight(String value) {
        this.borderWeight = ValueParser.parseInt(value);
    }

    @JsonProperty
    public void setButtonPressModeType(String value) {
        this.buttonPressModeType = ValueParser.parseInt(value);
    }

    @JsonProperty
    public void setButtonStates(String value) {
        // Replaces the whole list with the ButtonState elements built from the text. Nothing from
        // the previous list is kept or merged.
        this.buttonStates = JsonUtils.fromJsonList(value, ButtonState.class);
    }

    @JsonProperty
    public void setFontWeightValue(String value) {
        this.fontWeightValue = ValueParser.parseIntOrNull(value);
    }

    @JsonProperty
    public void setSizeOfFont(String value) {
        // Parsed as a double so a fractional size is kept; text that does not parse gives 0.
        this.sizeOfFont = ValueParser.parseDoubleOrDefault(value, 0);
    }

    @JsonProperty
    public void setState(String value) {
        this.state = ValueParser.parseInt(value);
    }

    @Override
    public Set<String> getValuePropertyNames() {
        return null;
    }
}
