package com.belbemex.core.models.patientconsent;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The patient's answer to one consent prompt: the value of the option chosen and any free text.
 */
public class PromptResponse
{
	@JsonProperty("PromptKey")
	private String promptKey;
	@JsonProperty("Value")
	private String value;
	@JsonProperty("FreeText")
	private String freeText;

	public String getFreeText()
	{
		return freeText;
	}

	public String getPromptKey()
	{
		return promptKey;
	}

	public String getValue()
	{
		return value;
	}

	public void setFreeText(String freeText)
	{
		this.freeText = freeText;
	}

	public void setPromptKey(String promptKey)
	{
		this.promptKey = promptKey;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
