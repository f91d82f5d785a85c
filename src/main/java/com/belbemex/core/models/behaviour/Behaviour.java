/*
 * Holds one behaviour record as Jackson binds it: an int source type, a list of BehaviourTrigger
 * objects, and description, id and source-id strings. Each @JsonProperty on a field supplies the
 * capitalized JSON key, and the plain getters and setters only read and write those fields, with
 * no checks or copies.
 */
package com.belbemex.core.models.behaviour;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Behaviour {
    @JsonProperty("BehaviourSourceType")
    private int behaviourSourceType;
    @JsonProperty("BehaviourTriggers")
    private List<BehaviourTrigger> behaviourTriggers;
    @JsonProperty("Description")
    private String description;
    @JsonProperty("Id")
    private String id;
    @JsonProperty("SourceId")
    private String sourceId;

    public int getBehaviourSourceType() {
        return behaviourSourceType;
    }

    public List<BehaviourTrigger> getBehaviourTriggers() {
        return behaviourTriggers;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setBehaviourSourceType(int behaviourSourceType) {
        this.behaviourSourceType = behaviourSourceType;
    }

    public void setBehaviourTriggers(List<BehaviourTrigger> behaviourTriggers) {
        this.behaviourTriggers = behaviourTriggers;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }
}
