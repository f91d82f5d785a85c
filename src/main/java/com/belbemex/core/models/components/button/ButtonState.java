/*
 * Describes how a button looks in one state: caption text and image, colours, border and font,
 * tied to a state by stateType. ButtonModel builds a list of these from JSON text through
 * JsonUtils.fromJsonList, and Jackson maps each annotated field to its key. The constructor fixes
 * a few defaults and leaves the rest at Java defaults. A new state therefore has text in its
 * caption switched on and the image switched off.
 */
package com.belbemex.core.models.components.button;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ButtonState {

    /**
     * Border weight, font weight and size are boxed and the colours are Strings, so each stays
     * null until set. A null here is therefore different from zero, unlike the primitive fields in
     * ButtonModel, which always hold a number.
     */
    @JsonProperty(value = "BorderWeight")
    private Integer borderWeight;

    @JsonProperty(value = "ButtonColour")
    private String buttonColour;

    @JsonProperty("CaptionImageAlignmentType")
    private int captionImageAlignmentType;

    /**
     * The caption image is carried as a data string plus a file name, file type and MIME type.
     * Each is set on its own, and nothing here checks that they agree.
     */
    @JsonProperty(value = "CaptionImageData")
    private String captionImageData;

    @JsonProperty(value = "CaptionImageFileName")
    private String captionImageFileName;

    @JsonProperty(value = "CaptionImageFileType")
    private String captionImageFileType;

    @JsonProperty("CaptionImageMimeType")
    private String captionImageMimeType;

    @JsonProperty(value = "CaptionText")
    private String captionText;

    @JsonProperty(value = "FontWeightValue")
    private Integer fontWeightValue;

    /**
     * The setter takes a primitive double, so once it runs the field can no longer be null. Before
     * that it is null, and unboxing that null from getSizeOfFont throws NullPointerException.
     */
    @JsonProperty(value = "SizeOfFont")
    private Double sizeOfFont;

    @JsonProperty(value = "StateType")
    private int stateType;

    @JsonProperty(value = "TextColour")
    private String textColour;

    /**
     * The two caption flags are independent: both can be true or both false, and no code here
     * keeps at least one of them on.
     */
    @JsonProperty(value = "UseImageInCaption")
    private boolean useImageInCaption;

    @JsonProperty(value = "UseTextInCaption")
    private boolean useTextInCaption;

    public ButtonState() {
        // Only these four fields get explicit defaults. The other object fields start null, and
        // useImageInCaption starts false.
        stateType = 1;
        useTextInCaption = true;
        captionImageAlignmentType = 1;
        captionImageMimeType = "image/png";
    }

    public Integer getBorderWeight() {
        return borderWeight;
    }

    public String getButtonColour() {
        return buttonColour;
    }

    public int getCaptionImageAlignmentType() {
        return captionImageAlignmentType;
    }

    public String getCaptionImageData() {
        return captionImageData;
    }

    public String getCaptionImageFileName() {
        return captionImageFileName;
    }

    public String getCaptionImageFileType() {
        return captionImageFileType;
    }

    public String getCaptionImageMimeType() {
        return captionImageMimeType;
    }

    public String getCaptionText() {
        return captionText;
    }

    public Integer getFontWeightValue() {
        return fontWeightValue;
    }

    public Double getSizeOfFont() {
        return sizeOfFont;
    }

    public int getStateType() {
        return stateType;
    }

    public String getTextColour() {
        return textColour;
    }

    public boolean isUseImageInCaption() {
        return useImageInCaption;
    }

    public boolean isUseTextInCaption() {
        return useTextInCaption;
    }

    public void setBorderWeight(Integer borderWeight) {
        this.borderWeight = borderWeight;
    }

    public void setButtonColour(String buttonColour) {
        this.buttonColour = buttonColour;
    }

    public void setCaptionImageAlignmentType(int captionImageAlignmentType) {
        this.captionImageAlignmentType = captionImageAlignmentType;
    }

    public void setCaptionImageData(String captionImageData) {
        this.captionImageData = captionImageData;
    }

    public void setCaptionImageFileName(String captionImageFileName) {
        this.captionImageFileName = captionImageFileName;
    }

    public void setCaptionImageFileType(String captionImageFileType) {
        this.captionImageFileType = captionImageFileType;
    }

    public void setCaptionImageMimeType(String captionImageMimeType) {
        this.captionImageMimeType = captionImageMimeType;
    }

    public void setCaptionText(String captionText) {
        this.captionText = captionText;
    }

    public void setFontWeightValue(Integer fontWeightValue) {
        this.fontWeightValue = fontWeightValue;
    }

    public void setSizeOfFont(double sizeOfFont) {
        this.sizeOfFont = sizeOfFont;
    }

    public void setStateType(int stateType) {
        this.stateType = stateType;
    }

    public void setTextColour(String textColour) {
        this.textColour = textColour;
    }

    public void setUseImageInCaption(boolean useImageInCaption) {
        this.useImageInCaption = useImageInCaption;
    }

    public void setUseTextInCaption(boolean useTextInCaption) {
        this.useTextInCaption = useTextInCaption;
    }
}
