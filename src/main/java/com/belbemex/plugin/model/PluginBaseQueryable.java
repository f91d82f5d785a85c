/*
 * Abstract root of the plugin models carrying only the Deleted flag, which is boxed and so stays
 * null until set.
 */
package com.belbemex.plugin.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class PluginBaseQueryable {

    /**
     * Protected so subclasses can assign it directly, as the PluginComponentData copy constructor
     * does.
     */
    @JsonProperty(value = "Deleted")
    protected Boolean deleted;

    public PluginBaseQueryable() {
        super();
    }

    public Boolean getDeleted() {
        return deleted;
    }


    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }



}
