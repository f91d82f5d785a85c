/*
 * Describes a component that shows one of two images depending on a true/false value. Each image
 * has its own group of four string properties (file type, image data held as text, name and MIME
 * type), and truthValue chooses which group applies. A shared integer stretchType controls how the
 * image is fitted. All fields map to JSON keys through Jackson and are stored exactly as given,
 * with no defaults, so unset strings are null, stretchType is 0 and truthValue is false.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.ComponentData;

public class TrueFalseImageComponentModel extends ComponentData {

    @JsonProperty("FalseFileType")
    private String falseFileType;

    @JsonProperty("FalseImageData")
    private String falseImageData;

    @JsonProperty("FalseImageName")
    private String falseImageName;

    @JsonProperty("FalseMimeType")
    private String falseMimeType;

    /**
     * One stretch setting serves both images, so switching between the true and false image never
     * changes how it is fitted.
     */
    @JsonProperty("StretchType")
    private int stretchType;

    @JsonProperty("TrueFileType")
    private String trueFileType;

    /**
     * Image content is kept as a String, so the whole image travels inside the JSON payload
     * together with the other settings.
     */
    @JsonProperty("TrueImageData")
    private String trueImageData;

    @JsonProperty("TrueImageName")
    private String trueImageName;

    @JsonProperty("TrueMimeType")
    private String trueMimeType;

    @JsonProperty("TruthValue")
    private boolean truthValue;

    public TrueFalseImageComponentModel()
    {
        super();
    }

    public String getFalseFileType () {
        return falseFileType;
    }

    public String getFalseImageData () {
        return falseImageData;
    }

    public String getFalseImageName () {
        return falseImageName;
    }

    public String getFalseMimeType () {
        return falseMimeType;
    }

    public int getStretchType () {
        return stretchType;
    }

    public String getTrueFileType () {
        return trueFileType;
    }

    public String getTrueImageData () {
        return trueImageData;
    }

    public String getTrueImageName () {
        return trueImageName;
    }

    public String getTrueMimeType () {
        return trueMimeType;
    }

    public boolean getTruthValue () {
        return truthValue;
    }

    public void setFalseFileType (String falseFileType) {
        this.falseFileType = falseFileType;
    }

    public void setFalseImageData (String falseImageData) {
        this.falseImageData = falseImageData;
    }

    public void setFalseImageName (String falseImageName) {
        this.falseImageName = falseImageName;
    }

    public void setFalseMimeType (String falseMimeType) {
        this.falseMimeType = falseMimeType;
    }

    public void setStretchType (int stretchType) {
        this.stretchType = stretchType;
    }

    public void setTrueFileType (String trueFileType) {
        this.trueFileType = trueFileType;
    }

    public void setTrueImageData (String trueImageData) {
        this.trueImageData = trueImageData;
    }

    public void setTrueImageName (String trueImageName) {
        this.trueImageName = trueImageName;
    }

    public void setTrueMimeType (String trueMimeType) {
        this.trueMimeType = trueMimeType;
    }

    /**
     * Only the flag changes here; both image groups stay stored, so flipping the value back and
     * forth needs no reload of either image.
     */
    public void setTruthValue (boolean trueValue) {
        this.truthValue = trueValue;
    }

    /**
     * Protected constructor that builds the model from an existing ComponentData through the
     * parent constructor.
     */
    protected TrueFalseImageComponentModel(ComponentData data)
    {
        super(data);
    }
}
