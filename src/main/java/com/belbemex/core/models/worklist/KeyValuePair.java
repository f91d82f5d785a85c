package com.belbemex.core.models.worklist;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One column value of a worklist row, under its column key.
 */
public class KeyValuePair {

    @JsonProperty("Key")
    private String key;

    @JsonProperty("Value")
    private String value;

    public String getKey() { return key; }

    public String getValue() { return value; }

    public void setKey(String key) { this.key = key; }

    public void setValue(String value) { this.value = value; }
}
