/*
 * Describes one button of a button group: position (x, y, z-index), size, a selected value, an
 * other-option flag, a string metadata map, and two sets of image strings, one Regular and one
 * Selected, each with data, file name, file type and MIME type. Numeric fields and the flag have
 * two setters each: an int or boolean one marked @JsonIgnore, and a String one marked
 * @JsonProperty that receives the input value as a String and passes it through ValueParser before
 * storing. Java callers holding typed values use the first kind.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.ValueParser;

import java.util.HashMap;

public class ButtonGroupButton {
    @JsonProperty("IsOtherOptionValue")
    private boolean isOtherOptionValue;
    @JsonProperty("Metadata")
    private HashMap<String, String> metadata;
    @JsonProperty("RegularImageData")
    private String regularImageData;
    @JsonProperty("RegularImageFileName")
    private String regularImageFileName;
    @JsonProperty("RegularImageFileType")
    private String regularImageFileType;
    @JsonProperty("RegularImageMimeType")
    private String regularImageMimeType;
    @JsonProperty("SelectedImageData")
    private String selectedImageData;
    @JsonProperty("SelectedImageFileName")
    private String selectedImageFileName;
    @JsonProperty("SelectedImageFileType")
    private String selectedImageFileType;
    @JsonProperty("SelectedImageMimeType")
    private String selectedImageMimeType;
    @JsonProperty("SelectedValue")
    private String selectedValue;
    @JsonProperty("XCoordinate")
    private int xCoordinate;
    @JsonProperty("YCoordinate")
    private int yCoordinate;
    @JsonProperty("ZIndex")
    private int zIndex;
    /**
     * Width and height start at 40 and keep that value when the input has no key for them; the
     * other ints start at 0.
     */
    @JsonProperty("Width")
    private int width = 40;
    @JsonProperty("Height")
    private int height = 40;

    public int getHeight() {
        return height;
    }

    public HashMap<String, String> getMetadata() {
        return metadata;
    }

    public String getRegularImageData() {
        return regularImageData;
    }

    public String getRegularImageFileName() {
        return regularImageFileName;
    }

    public String getRegularImageFileType() {
        return regularImageFileType;
    }

    public String getRegularImageMimeType() {
        return regularImageMimeType;
    }

    public String getSelectedImageData() {
        return selectedImageData;
    }

    public String getSelectedImageFileName() {
        return selectedImageFileName;
    }

    public String getSelectedImageFileType() {
        return selectedImageFileType;
    }

    public String getSelectedImageMimeType() {
        return selectedImageMimeType;
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public int getWidth() {
        return width;
    }

    public int getxCoordinate() {
        return xCoordinate;
    }

    public int getyCoordinate() {
        return yCoordinate;
    }

    public int getzIndex() {
        return zIndex;
    }

    public boolean isOtherOptionValue() {
        return isOtherOptionValue;
    }

    /**
     * Excluded from JSON binding; code that already holds an int uses this overload.
     */
    @JsonIgnore
    public void setHeight(int height) {
        this.height = height;
    }

    public void setMetadata(HashMap<String, String> metadata) {
        this.metadata = metadata;
    }

    /**
     * Typed counterpart of the String setter below; like the int overloads, it is ignored by
     * Jackson.
     */
    @JsonIgnore
    public void setOtherOptionValue(boolean otherOptionValue) {
        isOtherOptionValue = otherOptionValue;
    }

    public void setRegularImageData(String regularImageData) {
        this.regularImageData = regularImageData;
    }

    public void setRegularImageFileName(String regularImageFileName) {
        this.regularImageFileName = regularImageFileName;
    }

    public void setRegularImageFileType(String regularImageFileType) {
        this.regularImageFileType = regularImageFileType;
    }

    public void setRegularImageMimeType(String regularImageMimeType) {
        this.regularImageMimeType = regularImageMimeType;
    }

    public void setSelectedImageData(String selectedImageData) {
        this.selectedImageData = selectedImageData;
    }

    public void setSelectedImageFileName(String selectedImageFileName) {
        this.selectedImageFileName = selectedImageFileName;
    }

    public void setSelectedImageFileType(String selectedImageFileType) {
        this.selectedImageFileType = selectedImageFileType;
    }

    public void setSelectedImageMimeType(String selectedImageMimeType) {
        this.selectedImageMimeType = selectedImageMimeType;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

    @JsonIgnore
    public void setWidth(int width) {
        this.width = width;
    }

    @JsonIgnore
    public void setxCoordinate(int xCoordinate) {
        this.xCoordinate = xCoordinate;
    }

    @JsonIgnore
    public void setyCoordinate(int yCoordinate) {
        this.yCoordinate = yCoordinate;
    }

    @JsonIgnore
    public void setzIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    /**
     * Jackson calls this one with the input text, and the stored int is whatever
     * ValueParser.parseInt returns, including for empty, null or non-numeric text, which this
     * class does not check.
     */
    @JsonProperty
    public void setHeight(String height) {
        this.height = ValueParser.parseInt(height);
    }

    @JsonProperty
    public void setOtherOptionValue(String otherOptionValue) {
        // Same pattern for the flag: ValueParser.parseBoolean decides which text counts as true.
        isOtherOptionValue = ValueParser.parseBoolean(otherOptionValue);
    }

    @JsonProperty
    public void setWidth(String width) {
        // Replaces the default of 40 only when the key is present, and the parsed value is stored
        // as it is, with no lower or upper bound here.
        this.width = ValueParser.parseInt(width);
    }

    @JsonProperty
    public void setxCoordinate(String xCoordinate) {
        // Coordinates and z-index follow the same path: the input text goes to
        // ValueParser.parseInt and its result is stored with no range check here.
        this.xCoordinate = ValueParser.parseInt(xCoordinate);
    }

    @JsonProperty
    public void setyCoordinate(String yCoordinate) {
        this.yCoordinate = ValueParser.parseInt(yCoordinate);
    }

    @JsonProperty
    public void setzIndex(String zIndex) {
        this.zIndex = ValueParser.parseInt(zIndex);
    }
}
