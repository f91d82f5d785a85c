/*
 * Plain holder of four strings (key, value, parameter type and originalApiFeedValue), each mapped
 * by Jackson to the capitalised key in its annotation, with plain getters and setters that do no
 * parsing or checks.
 */
package com.belbemex.core.models.hub;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Parameter {

    @JsonProperty("Key")
    private String key;

    @JsonProperty("OriginalApiFeedValue")
    private String originalApiFeedValue;

    @JsonProperty("ParameterType")
    private String parameterType;

    @JsonProperty("Value")
    private String value;

    public String getKey() {
        return key;
    }

    public String getOriginalApiFeedValue() {
        return originalApiFeedValue;
    }

    public String getParameterType() {
        return parameterType;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOriginalApiFeedValue(String originalApiFeedValue) {
        this.originalApiFeedValue = originalApiFeedValue;
    }

    public void setParameterType(String parameterType) {
        this.parameterType = parameterType;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
