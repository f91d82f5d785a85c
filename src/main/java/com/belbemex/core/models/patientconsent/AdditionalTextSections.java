/*
 * Holds one extra block of consent text. IsScrollable is boxed, so it stays null rather than false
 * when the key is missing.
 */
package com.belbemex.core.models.patientconsent;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AdditionalTextSections
{
	@JsonProperty("IsScrollable")
	private Boolean isScrollable;
	@JsonProperty("Text")
	private String text;

	public Boolean getIsScrollable()
	{
		return isScrollable;
	}

	public String getText()
	{
		return text;
	}

	public void setIsScrollable(Boolean isScrollable)
	{
		this.isScrollable = isScrollable;
	}

	public void setText(String text)
	{
		this.text = text;
	}
}
