/*
 * Base class for what every hub view shares: background colour, behaviours, trigger handlers,
 * schema version, editability and name, each bound to a JSON key by Jackson annotations.
 * Subclasses such as HubLayout add their own fields. A subclass may also override getName and
 * setName, and then this class's name field is no longer reached through those methods.
 */
package com.belbemex.core.models.hub;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.behaviour.Behaviour;
import com.belbemex.core.models.behaviour.TriggerHandler;

import java.util.List;

/**
 *  Base class for hub view items
 */
@JsonIgnoreProperties("DataEnrichmentItems")
public class HubView {
    /**
     * Background view colour
     */
    @JsonProperty("BackgroundColour")
    private String backgroundColour;

    /**
     * View behavior
     */
    @JsonProperty("Behaviours")
    private List<Behaviour> behaviours;

    /**
     * Hub schema version
     */
    @JsonProperty("HubSchemaVersion")
    private Integer hubSchemaVersion;

    /**
     * Editable view flag
     */
    @JsonProperty("IsViewEditable")
    private boolean isViewEditable;

    /**
     * View name
     */
    @JsonProperty("Name")
    private String name;

    /**
     * Event handlers
     */
    @JsonProperty("TriggerHandlers")
    private List<TriggerHandler> triggerHandlers;

    /**
     * Protected, so only subclasses and classes in this package can create one.
     */
    protected HubView() {}

    // region getters

    public String getBackgroundColour() {
        return backgroundColour;
    }

    public List<Behaviour> getBehaviours() {
        return behaviours;
    }

    /**
     * Boxed, so this stays null when no schema version has been set.
     */
    public Integer getHubSchemaVersion() {
        return hubSchemaVersion;
    }

    /**
     * HubLayout overrides this method, so for a layout the name comes from the subclass field
     * instead.
     */
    public String getName() {
        return name;
    }

    public List<TriggerHandler> getTriggerHandlers() {
        return triggerHandlers;
    }

    public boolean isViewEditable() {
        return isViewEditable;
    }

    // endregion

    // region setters

    public void setBackgroundColour(String backgroundColour) {
        this.backgroundColour = backgroundColour;
    }

    public void setBehaviours(List<Behaviour> behaviours) {
        this.behaviours = behaviours;
    }

    public void setHubSchemaVersion(Integer hubSchemaVersion) {
        this.hubSchemaVersion = hubSchemaVersion;
    }

    public void setIsViewEditable(boolean isViewEditable) {
        this.isViewEditable = isViewEditable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTriggerHandlers(List<TriggerHandler> triggerHandlers) {
        this.triggerHandlers = triggerHandlers;
    }

    // endregion
}
