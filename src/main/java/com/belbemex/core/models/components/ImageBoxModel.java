/*
 * Model for an image component holding the image data with its name, file and MIME types, how it
 * is stretched and aligned, whether it may be edited, and whether a new image may come from the
 * camera or from a file. The alignment getters supply defaults when the field is null, and the
 * horizontal and vertical content ones also store them.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.ComponentData;

public class ImageBoxModel extends ComponentData {

    @JsonProperty("Alignment")
    private String alignment;

    @JsonProperty("AllowImageFromCamera")
    private boolean allowImageFromCamera;

    @JsonProperty("AllowImageFromFile")
    private boolean allowImageFromFile;

    @JsonProperty("FileType")
    private String fileType;

    @JsonProperty("ImageData")
    private String imageData;

    @JsonProperty("ImageName")
    private String imageName;

    /**
     * Primitive boolean, so getIsEditable boxes a value that is never null and an absent JSON flag
     * reads as false.
     */
    @JsonProperty("IsEditable")
    private boolean isEditable;

    @JsonProperty("MimeType")
    private String mimeType;

    /**
     * Boxed, so an absent stretch type stays null.
     */
    @JsonProperty("StretchType")
    private Integer stretchType;

    @JsonProperty("HContentAlignment")
    private String hContentAlignment;

    @JsonProperty("VContentAlignment")
    private String vContentAlignment;

    public ImageBoxModel(){
        super();
    }

    protected ImageBoxModel(ComponentData data){
        super(data);
    }

    public String getAlignment() {
        // Returns "Left" for null without storing it, so the field stays null, unlike the content
        // alignment getters below.
        return this.alignment == null ? "Left" : this.alignment;
    }

    public boolean getAllowImageFromCamera() {
        // The get and is forms read the same field, so either name gives the same answer.
        return isAllowImageFromCamera();
    }

    public boolean getAllowImageFromFile() {
        return isAllowImageFromFile();
    }

    public String getFileType() {
        return this.fileType;
    }

    public String getImageData() {
        return this.imageData;
    }

    public String getImageName() {
        return this.imageName;
    }

    public Boolean getIsEditable() {
        return this.isEditable;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public Integer getStretchType() {
        return this.stretchType;
    }

    public String gethContentAlignment() {
        // Writes "Left" into the field on the first read of a null value; an empty string is kept.
        if (this.hContentAlignment == null){
            this.hContentAlignment = "Left";
        }
        return this.hContentAlignment;
    }

    public String getvContentAlignment() {
        // Same pattern with "Center" as the vertical default.
        if (this.vContentAlignment == null){
            this.vContentAlignment = "Center";
        }
        return this.vContentAlignment;
    }

    public boolean isAllowImageFromCamera() {
        return this.allowImageFromCamera;
    }

    public boolean isAllowImageFromFile() {
        return this.allowImageFromFile;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public void setAllowImageFromCamera(boolean allowImageFromCamera) {
        this.allowImageFromCamera = allowImageFromCamera;
    }

    public void setAllowImageFromFile(boolean allowImageFromFile) {
        this.allowImageFromFile = allowImageFromFile;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setIsEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setStretchType(Integer stretchType) {
        this.stretchType = stretchType;
    }

    public void sethContentAlignment(String hContentAlignment) {
        this.hContentAlignment = hContentAlignment;
    }

    public void setvContentAlignment(String vContentAlignment) {
        this.vContentAlignment = vContentAlignment;
    }

    /**
     * Boxed overload of setIsEditable: a null argument throws NullPointerException when unboxed
     * into the primitive field, and a plain boolean argument picks the other overload.
     */
    public void setIsEditable(Boolean b){
        this.isEditable = b;
    }
}
