/*
 * Carries one trigger entry: an int trigger type, a handler id string, its own id, a description
 * and a boolean flag, each mapped to a capitalized JSON key. Nothing here looks up the handler id;
 * it is kept as plain text.
 */
package com.belbemex.core.models.behaviour;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BehaviourTrigger {

    @JsonProperty("Description")
    private String description;
    @JsonProperty("DisableRunningAtViewIsReady")
    private boolean disableRunningAtViewIsReady;
    @JsonProperty("HandlerId")
    private String handlerId;
    @JsonProperty("Id")
    private String id;
    @JsonProperty("TriggerType")
    private int triggerType;

    public String getDescription() {
        return description;
    }

    public String getHandlerId() {
        return handlerId;
    }

    public String getId() {
        return id;
    }

    public int getTriggerType() {
        return triggerType;
    }

    public boolean isDisableRunningAtViewIsReady() {
        return disableRunningAtViewIsReady;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisableRunningAtViewIsReady(boolean disableRunningAtViewIsReady) {
        this.disableRunningAtViewIsReady = disableRunningAtViewIsReady;
    }

    public void setHandlerId(String handlerId) {
        this.handlerId = handlerId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTriggerType(int triggerType) {
        this.triggerType = triggerType;
    }
}
