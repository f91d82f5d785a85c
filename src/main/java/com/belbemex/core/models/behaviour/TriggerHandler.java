/*
 * Names one handler by id and description and holds its list of TriggerCondition objects under
 * capitalized JSON keys. The list is stored and returned as given, in input order;
 * TriggerCondition.compareTo can sort it by priority, but nothing here sorts it.
 */
package com.belbemex.core.models.behaviour;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class TriggerHandler {

    @JsonProperty("Description")
    private String description;
    @JsonProperty("Id")
    private String id;
    @JsonProperty("TriggerConditions")
    private List<TriggerCondition> triggerConditions;

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public List<TriggerCondition> getTriggerConditions() {
        return triggerConditions;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTriggerConditions(List<TriggerCondition> triggerConditions) {
        this.triggerConditions = triggerConditions;
    }
}
