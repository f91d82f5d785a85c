/*
 * Describes one selectable answer within a consent prompt, bound from JSON. It has display text, a
 * submitted value, the key of the next prompt and settings for an optional free-text area.
 */
package com.belbemex.core.models.patientconsent;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ConsentOptions
{
	@JsonProperty("EnablesFreeTextArea")
	private Boolean enablesFreeTextArea;
	/**
	 * Boxed, so a missing FreeTextAreaMaxLength reads as null; no limit is applied within this
	 * class.
	 */
	@JsonProperty("FreeTextAreaMaxLength")
	private Integer freeTextAreaMaxLength;
	/**
	 * Defaults to true, so an option whose JSON omits AllowsConsent counts as allowing consent.
	 * The boxed fields, by contrast, keep an absent key distinct from false.
	 */
	@JsonProperty("AllowsConsent")
	private boolean allowsConsent = true;
	@JsonProperty("NextPromptKey")
	private String nextPromptKey;
	@JsonProperty("SubmitsOptions")
	private Boolean submitsOptions;
	@JsonProperty("Text")
	private String text;
	@JsonProperty("Value")
	private String value;

	public Boolean getEnablesFreeTextArea()
	{
		return enablesFreeTextArea;
	}

	public Integer getFreeTextAreaMaxLength()
	{
		return freeTextAreaMaxLength;
	}

	public String getNextPromptKey()
	{
		return nextPromptKey;
	}

	public Boolean getSubmitsOptions()
	{
		return submitsOptions;
	}

	public String getText()
	{
		return text;
	}

	public String getValue()
	{
		return value;
	}

	public boolean isAllowsConsent()
	{
		return allowsConsent;
	}

	public void setAllowsConsent(boolean allowsConsent)
	{
		this.allowsConsent = allowsConsent;
	}

	public void setEnablesFreeTextArea(Boolean enablesFreeTextArea)
	{
		this.enablesFreeTextArea = enablesFreeTextArea;
	}

	public void setFreeTextAreaMaxLength(Integer freeTextAreaMaxLength)
	{
		this.freeTextAreaMaxLength = freeTextAreaMaxLength;
	}

	public void setNextPromptKey(String nextPromptKey)
	{
		this.nextPromptKey = nextPromptKey;
	}

	public void setSubmitsOptions(Boolean submitsOptions)
	{
		this.submitsOptions = submitsOptions;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
