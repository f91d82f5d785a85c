/*
 * Stores one action: a type string, a list of string arguments, and the target it applies to as an
 * id string plus an int target type, all bound to capitalized JSON keys. Setters assign directly
 * without validation, and the getter hands back the stored list itself.
 */
package com.belbemex.core.models.behaviour;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class HandlerAction {
    @JsonProperty("HandlerActionType")
    private String handlerActionType;
    @JsonProperty("HandlerActionValues")
    private List<String> handlerActionValues;
    @JsonProperty("Id")
    private String id;
    @JsonProperty("TargetId")
    private String targetId;
    @JsonProperty("TargetType")
    private int targetType;

    public String getHandlerActionType() {
        return handlerActionType;
    }

    public List<String> getHandlerActionValues() {
        return handlerActionValues;
    }

    public String getId() {
        return id;
    }

    public String getTargetId() {
        return targetId;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setHandlerActionType(String handlerActionType) {
        this.handlerActionType = handlerActionType;
    }

    public void setHandlerActionValues(List<String> handlerActionValues) {
        this.handlerActionValues = handlerActionValues;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }
}
