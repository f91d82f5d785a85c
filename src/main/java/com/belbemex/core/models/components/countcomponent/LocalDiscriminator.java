/*
 * Holds one discriminator entry: two int codes, operator and type, plus target and value text,
 * each bound to the capitalised JSON key in its annotation; CountComponentModel builds its list of
 * these from JSON text.
 */
package com.belbemex.core.models.components.countcomponent;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A local discriminator.
 */
public class LocalDiscriminator {
    /**
     * Operator and type read as 0 when JSON omits them.
     */
    @JsonProperty("Operator")
    private int operator;

    @JsonProperty("Target")
    private String target;

    @JsonProperty("Type")
    private int type;

    @JsonProperty("Value")
    private String value;

    public int getOperator() {
        return this.operator;
    }

    public String getTarget() {
        return this.target;
    }

    public int getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }

    public void setOperator(final int operator) {
        this.operator = operator;
    }

    public void setTarget(final String target) {
        this.target = target;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public void setValue(final String value) {
        this.value = value;
    }
}
