package com.belbemex.core.models.components.addressdisplaytextbox;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One part of a multi-part address. It names the address part and the data dictionary id, path and
 * property used for that part.
 */
public class AddressMultiPart {

    @JsonProperty("AddressPart")
    private String addressPart;

    @JsonProperty("DataDictionaryId")
    private String dataDictionaryId;

    @JsonProperty("Path")
    private String path;

    @JsonProperty("Property")
    private String property;


    public String getAddressPart () {
        return (addressPart == null) ? "Line 1" : addressPart;
    }

    public String getDataDictionaryId() {
        return dataDictionaryId;
    }

    public String getPath () {
        return path;
    }

    public String getProperty () {
        return property;
    }


    public void setAddressPart (String newVal) {
        this.addressPart = newVal;
    }

    public void setDataDictionaryId (String dataDictionaryId) {
         this.dataDictionaryId = dataDictionaryId;
    }

    public void setPath (String newVal) {
         this.path = newVal;
    }

    public void setProperty (String newVal) {
         this.property = newVal;
    }
}
