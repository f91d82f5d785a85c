package com.belbemex.core.models.calculation;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One input of a calculation: the data path it reads, an optional metadata key to read instead of
 * the value, its data type label and a default.
 */
public class CalculationVariable {

    @JsonProperty("Name")
    private String name;

    @JsonProperty("Property")
    private String property;

    @JsonProperty("MetadataKey")
    private String metadataKey;

    @JsonProperty("DataType")
    private String dataType;

    @JsonProperty("DefaultValue")
    private String defaultValue;

    public String getName() { return name; }

    public String getProperty() { return property; }

    public String getMetadataKey() { return metadataKey; }

    public String getDataType() { return dataType; }

    public String getDefaultValue() { return defaultValue; }

    public void setName(String name) { this.name = name; }

    public void setProperty(String property) { this.property = property; }

    public void setMetadataKey(String metadataKey) { this.metadataKey = metadataKey; }

    public void setDataType(String dataType) { this.dataType = dataType; }

    public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }
}
