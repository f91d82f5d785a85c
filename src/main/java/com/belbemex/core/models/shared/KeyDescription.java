package com.belbemex.core.models.shared;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A key with its display description.
 */
public class KeyDescription {

    @JsonProperty("Key")
    private String key;

    @JsonProperty("Description")
    private String description;

    public String getKey() { return key; }

    public String getDescription() { return description; }

    public void setKey(String key) { this.key = key; }

    public void setDescription(String description) { this.description = description; }
}
