/*
 * Carries one visibility rule as read from JSON: an operator code, a type code, a path, a property
 * and a value. Every field is boxed or a String, so a key missing from the JSON stays null rather
 * than becoming zero.
 */
package com.belbemex.core.models.components.icon;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VisibilityRule {
    @JsonProperty("Operator")
    private Integer operator;
    @JsonProperty("Path")
    private String path;
    @JsonProperty("Property")
    private String property;
    @JsonProperty("Type")
    private Integer type;
    /**
     * Kept as raw text whatever the rule's type; this class does no conversion.
     */
    @JsonProperty("Value")
    private String value;

    public Integer getOperator() {
        return operator;
    }

    public String getPath() {
        return path;
    }

    public String getProperty() {
        return property;
    }

    public Integer getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setOperator(Integer operator) {
        this.operator = operator;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
