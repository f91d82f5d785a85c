/*
 * Describes one comparison between a left and a right operand, each given as a target id, an int
 * target type, a type string and a value string, plus optional arithmetic and logical operator
 * codes and a case-sensitivity flag. Fields bind to capitalized JSON keys, but the case flag alone
 * has two setters, so it can be read from either of two keys. The class only stores values;
 * nothing here evaluates the expression.
 */
package com.belbemex.core.models.behaviour;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

public class ConditionalExpression {
    /**
     * Boxed Integer, unlike the int target types, so an absent or null key leaves null, which
     * callers can tell apart from operator code 0.
     */
    @JsonProperty("ArithmeticOperatorType")
    private Integer arithmeticOperatorType;
    @JsonProperty("Id")
    private String id;
    @JsonProperty("IsCaseSensitiveOperation")
    private boolean isCaseSensitiveOperation;
    @JsonProperty("LeftOperandTargetId")
    private String leftOperandTargetId;
    /**
     * Primitive int, as is the right-side target type, so a missing key reads as 0.
     */
    @JsonProperty("LeftOperandTargetType")
    private int leftOperandTargetType;
    @JsonProperty("LeftOperandType")
    private String leftOperandType;
    @JsonProperty("LeftOperandValue")
    private String leftOperandValue;
    /**
     * Also boxed: null means no logical operator code was given, distinct from 0.
     */
    @JsonProperty("LogicalOperatorType")
    private Integer logicalOperatorType;
    @JsonProperty("RightOperandTargetId")
    private String rightOperandTargetId;
    @JsonProperty("RightOperandTargetType")
    private int rightOperandTargetType;
    @JsonProperty("RightOperandType")
    private String rightOperandType;
    @JsonProperty("RightOperandValue")
    private String rightOperandValue;

    public Integer getArithmeticOperatorType() {
        return arithmeticOperatorType;
    }

    public String getId() {
        return id;
    }

    public String getLeftOperandTargetId() {
        return leftOperandTargetId;
    }

    public int getLeftOperandTargetType() {
        return leftOperandTargetType;
    }

    public String getLeftOperandType() {
        return leftOperandType;
    }

    public String getLeftOperandValue() {
        return leftOperandValue;
    }

    public Integer getLogicalOperatorType() {
        return logicalOperatorType;
    }

    public String getRightOperandTargetId() {
        return rightOperandTargetId;
    }

    public int getRightOperandTargetType() {
        return rightOperandTargetType;
    }

    public String getRightOperandType() {
        return rightOperandType;
    }

    public String getRightOperandValue() {
        return rightOperandValue;
    }

    public boolean isCaseSensitiveOperation() {
        return isCaseSensitiveOperation;
    }

    public void setArithmeticOperatorType(Integer arithmeticOperatorType) {
        this.arithmeticOperatorType = arithmeticOperatorType;
    }

    /**
     * Bound to the IsCaseSensitiveOperation key and writes the same field as
     * setCaseSensitiveOperationOld, so if an input holds both keys, whichever Jackson reads later
     * in the document decides the flag.
     */
    @JsonSetter("IsCaseSensitiveOperation")
    public void setCaseSensitiveOperation(boolean isCaseSensitiveOperation) {
        this.isCaseSensitiveOperation = isCaseSensitiveOperation;
    }

    // Compatibility with older versions
    @JsonSetter("RightOperandValueCaseSensitive")
    public void setCaseSensitiveOperationOld(boolean isCaseSensitiveOperation) {
        // Lets input that uses the RightOperandValueCaseSensitive key still set the flag; the
        // value lands in the single isCaseSensitiveOperation field, not in anything tied to the
        // right operand.
        this.isCaseSensitiveOperation = isCaseSensitiveOperation;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLeftOperandTargetId(String leftOperandTargetId) {
        this.leftOperandTargetId = leftOperandTargetId;
    }

    public void setLeftOperandTargetType(int leftOperandTargetType) {
        this.leftOperandTargetType = leftOperandTargetType;
    }

    public void setLeftOperandType(String leftOperandType) {
        this.leftOperandType = leftOperandType;
    }

    public void setLeftOperandValue(String leftOperandValue) {
        this.leftOperandValue = leftOperandValue;
    }

    public void setLogicalOperatorType(Integer logicalOperatorType) {
        this.logicalOperatorType = logicalOperatorType;
    }

    public void setRightOperandTargetId(String rightOperandTargetId) {
        this.rightOperandTargetId = rightOperandTargetId;
    }

    public void setRightOperandTargetType(int rightOperandTargetType) {
        this.rightOperandTargetType = rightOperandTargetType;
    }

    public void setRightOperandType(String rightOperandType) {
        this.rightOperandType = rightOperandType;
    }

    public void setRightOperandValue(String rightOperandValue) {
        this.rightOperandValue = rightOperandValue;
    }
}
