/*
 * Plain JSON-mapped holder for one validation rule: a name, description and message, a comparison
 * value with its case-sensitivity flag, and integer codes for action, function, operator,
 * restriction and value type. It holds data only; no method here checks or applies the rule.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonProperty;

public class HubComponentValidationRules
{
	public HubComponentValidationRules()
	{
		// Value starts as an empty string rather than null, so getValue returns "" until a setter
		// or deserialization replaces it; the other string fields start null.
		this.value = "";
	}

	public Integer getActionType() {
		return this.actionType;
	}

	public String getDescription() {
		return this.description;
	}

	public Integer getFunctionType() {
		return this.functionType;
	}

	public String getMessage() {
		return this.message;
	}

	public String getName() {
		return this.name;
	}

	public Integer getOperatorType() {
		return this.operatorType;
	}

	public Integer getRestrictionType() {
		return this.restrictionType;
	}

	public String getValue() {
		return this.value;
	}

	public Integer getValueType() {
		return this.valueType;
	}

	public boolean isCaseSensitive() {
		return this.isCaseSensitive;
	}

	public void setActionType(Integer value) {
		this.actionType = value;
	}

	public void setCaseSensitive(boolean value) {
		this.isCaseSensitive = value;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public void setFunctionType(Integer value) {
		this.functionType = value;
	}

	public void setMessage(String value) {
		this.message = value;
	}

	public void setName(String value) {
		this.name = value;
	}

	public void setOperatorType(Integer value) {
		this.operatorType = value;
	}

	public void setRestrictionType(Integer value) {
		this.restrictionType = value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setValueType(Integer value) {
		this.valueType = value;
	}

	/**
	 * The type codes are boxed Integers, so one absent from the JSON stays null instead of
	 * becoming 0.
	 */
	@JsonProperty("ActionType")
	private Integer actionType;

	@JsonProperty("Description")
	private String description;

	@JsonProperty("FunctionType")
	private Integer functionType;

	/**
	 * A primitive boolean, so an absent flag reads as false.
	 */
	@JsonProperty("IsCaseSensitive")
	private boolean isCaseSensitive;

	@JsonProperty("Message")
	private String message;

	@JsonProperty("Name")
	private String name;

	@JsonProperty("OperatorType")
	private Integer operatorType;

	@JsonProperty("RestrictionType")
	private Integer restrictionType;

	@JsonProperty("Value")
	private String value;

	@JsonProperty("ValueType")
	private Integer valueType;
}
