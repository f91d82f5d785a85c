/*
 * Holds one display condition as Jackson reads it from or writes it to JSON: three integer type
 * codes and a right-hand operand kept as text. Hub carries a list of these under its
 * DisplayConditions key.
 */
package com.belbemex.core.models.hub;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@SuppressWarnings("all")
public class DisplayConditions implements Serializable {

    /**
     * All three type fields are primitive ints, so a JSON object that omits any of these keys
     * leaves that field at 0 rather than null.
     */
    @JsonProperty("LogicalOperatorType")
    private int logicalOperatorType;

    @JsonProperty("LeftOperandType")
    private int leftOperandType;

    @JsonProperty("ArithmeticOperatorType")
    private int arithmeticOperatorType;

    /**
     * Unlike the type codes, the operand is a String, and it stays null when its key is absent.
     */
    @JsonProperty("RightOperandValue")
    private String rightOperandValue;

    public int getArithmeticOperatorType() {
        return arithmeticOperatorType;
    }

    public int getLeftOperandType() {
        return leftOperandType;
    }

    public int getLogicalOperatorType() {
        return logicalOperatorType;
    }

    public String getRightOperandValue() {
        return rightOperandValue;
    }

    public void setArithmeticOperatorType(int arithmeticOperatorType) {
        this.arithmeticOperatorType = arithmeticOperatorType;
    }

    public void setLeftOperandType(int leftOperandType) {
        this.leftOperandType = leftOperandType;
    }

    public void setLogicalOperatorType(int logicalOperatorType) {
        this.logicalOperatorType = logicalOperatorType;
    }

    public void setRightOperandValue(String rightOperandValue) {
        this.rightOperandValue = rightOperandValue;
    }
}
