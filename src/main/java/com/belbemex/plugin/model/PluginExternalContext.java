package com.belbemex.plugin.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Container for an external id mapped to a plain text string for name only.
 */
public class PluginExternalContext implements Comparable<PluginExternalContext> {

    public PluginExternalContext() {}

    @JsonProperty(value = "ExternalId")
    public String externalId;

    @JsonProperty(value = "ExternalName")
    public String externalName;

    @JsonProperty(value = "IsMainId")
    public Boolean isMainId;


    /**
     * Orders by externalId when both have one, otherwise by externalName when both have one,
     * otherwise reports them equal. In a TreeSet, entries comparing equal are kept only once.
     */
    @Override
    public int compareTo(final PluginExternalContext other) {

        if (other.externalId != null && this.externalId != null) {
            return this.externalId.compareTo(other.externalId);
        }

        if (this.externalName != null && other.externalName != null) {
            return this.externalName.compareTo(other.externalName);
        }

        return 0;
    }
}
