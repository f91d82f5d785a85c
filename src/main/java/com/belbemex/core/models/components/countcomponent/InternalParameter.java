package com.belbemex.core.models.components.countcomponent;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A query parameter of a count component's internal call: its name and its value, which may be
 * the context placeholder.
 */
public class InternalParameter {

    @JsonProperty("Key")
    private String key;

    @JsonProperty("Value")
    private String value;

    public String getKey() { return key; }

    public String getValue() { return value; }

    public void setKey(String key) { this.key = key; }

    public void setValue(String value) { this.value = value; }
}
