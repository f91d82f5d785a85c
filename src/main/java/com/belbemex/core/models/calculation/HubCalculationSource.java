package com.belbemex.core.models.calculation;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A calculation linked to a hub: the formula (definition), the property its result is written to,
 * its input variables and its type (0 for one recalculated when its inputs change).
 */
public class HubCalculationSource {

    @JsonProperty("Id")
    private String id;

    @JsonProperty("Type")
    private Integer type = 0;

    @JsonProperty("Definition")
    private String definition;

    @JsonProperty("OutputProperty")
    private String outputProperty;

    @JsonProperty("Variables")
    private List<CalculationVariable> variables = new ArrayList<>();

    public String getId() { return id; }

    public Integer getType() { return type; }

    public String getDefinition() { return definition; }

    public String getOutputProperty() { return outputProperty; }

    public List<CalculationVariable> getVariables() { return variables; }

    public void setId(String id) { this.id = id; }

    public void setType(Integer type) { this.type = type; }

    public void setDefinition(String definition) { this.definition = definition; }

    public void setOutputProperty(String outputProperty) { this.outputProperty = outputProperty; }

    public void setVariables(List<CalculationVariable> variables) { this.variables = variables; }
}
