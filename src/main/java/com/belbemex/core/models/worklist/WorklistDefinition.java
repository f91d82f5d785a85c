/*
 * Pairs a worklist's column behaviour with its summary, both bound under their field names
 * "behaviour" and "summary".
 */
package com.belbemex.core.models.worklist;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WorklistDefinition {

    @JsonProperty
    private WorklistBehaviourResults behaviour;

    @JsonProperty
    private WorklistSummaryResult summary;

    public WorklistBehaviourResults getBehaviour() {
        return behaviour;
    }

    public WorklistSummaryResult getSummary() {
        return summary;
    }

    public void setBehaviour(WorklistBehaviourResults behaviour) {
        this.behaviour = behaviour;
    }

    public void setSummary(WorklistSummaryResult summary) {
        this.summary = summary;
    }

}
