/*
 * Groups the conditional expressions of one condition with two action lists, HandlerActions and
 * ElseHandlerActions, plus an always-true flag and a priority. Its compareTo orders conditions so
 * that sorting a list puts higher priority first and breaks ties by id.
 */
package com.belbemex.core.models.behaviour;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class TriggerCondition implements Comparable<TriggerCondition> {
    @JsonProperty("ConditionalExpressions")
    private List<ConditionalExpression> conditionalExpressions;
    @JsonProperty("Description")
    private String description;
    @JsonProperty("ElseHandlerActions")
    private List<HandlerAction> elseHandlerActions;
    @JsonProperty("HandlerActions")
    private List<HandlerAction> handlerActions;
    @JsonProperty("Id")
    private String id;
    /**
     * Primitive, so a missing key reads as false.
     */
    @JsonProperty("IsAlwaysTrue")
    private boolean isAlwaysTrue;
    @JsonProperty("Priority")
    private int priority;

    public List<ConditionalExpression> getConditionalExpressions() {
        return conditionalExpressions;
    }

    public String getDescription() {
        return description;
    }

    public List<HandlerAction> getElseHandlerActions() {
        return elseHandlerActions;
    }

    public List<HandlerAction> getHandlerActions() {
        return handlerActions;
    }

    public String getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isAlwaysTrue() {
        return isAlwaysTrue;
    }

    public void setConditionalExpressions(List<ConditionalExpression> conditionalExpressions) {
        this.conditionalExpressions = conditionalExpressions;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setElseHandlerActions(List<HandlerAction> elseHandlerActions) {
        this.elseHandlerActions = elseHandlerActions;
    }

    public void setHandlerActions(List<HandlerAction> handlerActions) {
        this.handlerActions = handlerActions;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsAlwaysTrue(boolean isAlwaysTrue) {
        this.isAlwaysTrue = isAlwaysTrue;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public int compareTo(TriggerCondition o) {
        // Negating Integer.compare's result of -1, 0 or 1 gives descending order without the
        // overflow that subtracting priorities could cause: priorities 5 and 2 give
        // Integer.compare = 1, negated to -1, so the 5 sorts first.
        int compare = -Integer.compare(getPriority(), o.getPriority());
        // Equal priorities fall back to String ordering of ids, so "a" sorts before "b"; both ids
        // must then be non-null, or compareTo throws NullPointerException.
        return compare != 0 ? compare : getId().compareTo(o.getId());
    }
}
