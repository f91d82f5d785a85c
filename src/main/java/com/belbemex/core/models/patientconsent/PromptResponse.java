package com.belbemex.core.models.patientconsent;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The patient's answer to one consent prompt: the values of the options chosen and any free text.
 */
public class PromptResponse
{
	@JsonProperty("PromptKey")
	private String promptKey;
	@JsonProperty("Values")
	private List<String> values;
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

	public List<String> getValues()
	{
		return values;
	}

	public void setFreeText(String freeText)
	{
		this.freeText = freeText;
	}

	public void setPromptKey(String promptKey)
	{
		this.promptKey = promptKey;
	}

	public void setValues(List<String> values)
	{
		this.values = values;
	}
}
