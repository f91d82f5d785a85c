/*
 * Holds the display settings of a control that shows one of two texts depending on a true/false
 * state: the text for each state, the state itself, the font size and three alignment strings,
 * each bound to a JSON key. It is a plain bean over ComponentData with no defaults or conversions,
 * so unset strings read as null, the font size as 0 and the state as false.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.ComponentData;

public class TrueFalseControlModel extends ComponentData {

    @JsonProperty("Alignment")
    private String alignment;

    @JsonProperty("FalseText")
    private String falseText;

    @JsonProperty("HContentAlignment")
    private String hAlignment;

    @JsonProperty("SizeOfFont")
    private float sizeOfFont;

    @JsonProperty("TrueText")
    private String trueText;

    @JsonProperty("TruthState")
    private boolean truthState;

    @JsonProperty("VContentAlignment")
    private String vAlignment;

    public TrueFalseControlModel()
    {
        super();
    }

    public String getAlignment() {
        return alignment;
    }

    public String getFalseText() {
        return falseText;
    }

    public String getHAlignment() {
        return hAlignment;
    }

    public float getSizeOfFont() {
        return sizeOfFont;
    }

    public String getTrueText() {
        return trueText;
    }

    public boolean getTruthState() {
        return truthState;
    }

    public String getVAlignment() {
        return vAlignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public void setFalseText(String falseText) {
        this.falseText = falseText;
    }

    public  void setSizeOfFont(float sizeOfFont) {
        this.sizeOfFont = sizeOfFont;
    }

    public void setTrueText(String trueText) {
        this.trueText = trueText;
    }

    public void setTruthState(boolean trueState) {
        this.truthState = trueState;
    }

    public void setVAlignment(String vAlignment) {
        this.vAlignment = vAlignment;
    }

    public void sethAlignment(String hAlignment) {
        this.hAlignment = hAlignment;
    }

    /**
     * Protected, so only subclasses and classes in this package can build one from an existing
     * ComponentData; setup is handed to the parent constructor.
     */
    protected TrueFalseControlModel(ComponentData data)
    {
        super(data);
    }
}
