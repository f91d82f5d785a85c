/*
 * Holds, for a data dictionary id, the data type it is mapped to and the restriction operations it
 * supports. Jackson fills each field from the PascalCase JSON key named on its annotation.
 */
package com.belbemex.core.models.datasource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DataSourceBehaviour {
    @JsonProperty("DataDictionaryId")
    private String dataDictionaryId;

    @JsonProperty("MappedDataType")
    private String mappedDataType;

    /**
     * Stays null, not empty, when the key is absent from the input. Each element is a
     * DataSourceRestrictOperation bound through its own key mapping.
     */
    @JsonProperty("SupportedRestrictions")
    private List<DataSourceRestrictOperation> supportedRestrictions;

    public String getDataDictionaryId(){
        return this.dataDictionaryId;
    }

    public String getMappedDataType(){
        return this.mappedDataType;
    }

    public List<DataSourceRestrictOperation> getSupportedRestrictions(){
        return this.supportedRestrictions;
    }

    public void setDataDictionaryId(String dataDictionaryId){
        this.dataDictionaryId = dataDictionaryId;
    }

    public void setMappedDataType(String mappedDataType){
        this.mappedDataType = mappedDataType;
    }

    public void setSupportedRestrictions(List<DataSourceRestrictOperation> supportedRestrictions){
        this.supportedRestrictions = supportedRestrictions;
    }
}
