/*
 * Jackson-bound result of an icon file update: the file content, a message, the file name before
 * and after the update, and a numeric status, each read and written through plain accessors.
 */
package com.belbemex.core.models.icon;

import com.fasterxml.jackson.annotation.JsonProperty;

public class IconUpdateResponse {

    /**
     * This is a boxed Byte[] rather than byte[], so any element may be null. Passing it to APIs
     * that take byte[] needs an element-by-element copy.
     */
    @JsonProperty("FileData")
    private Byte[] fileData;


    @JsonProperty("Message")
    private String message;

    @JsonProperty("OriginalFileName")
    private String originalFileName;


    /**
     * This is an Integer, so it stays null when ResponseStatus is absent, and unboxing it without
     * a check throws NullPointerException.
     */
    @JsonProperty("ResponseStatus")
    private Integer responseStatus;


    @JsonProperty("UpdatedFileName")
    private String updatedFileName;

    public Byte[] getFileData() {
        return fileData;
    }

    public String getMessage() {
        return message;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public Integer getResponseStatus() {
        return responseStatus;
    }

    public String getUpdatedFileName() {
        return updatedFileName;
    }

    public void setFileData(Byte[] fileData) {
        this.fileData = fileData;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public void setResponseStatus(Integer responseStatus) {
        this.responseStatus = responseStatus;
    }

    public void setUpdatedFileName(String updatedFileName) {
        this.updatedFileName = updatedFileName;
    }

}
