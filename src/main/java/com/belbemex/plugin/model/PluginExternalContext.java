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
     * Orders by externalId; entries without one come first, ordered by externalName, and a
     * missing value sorts before a present one. In a TreeSet, entries comparing equal are kept
     * only once.
     */
    @Override
    public int compareTo(final PluginExternalContext other) {

        int byId = compareNullable(this.externalId, other.externalId);
        if (byId != 0 || this.externalId != null) {
            return byId;
        }

        return compareNullable(this.externalName, other.externalName);
    }

    private static int compareNullable(final String a, final String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareTo(b);
    }
}
