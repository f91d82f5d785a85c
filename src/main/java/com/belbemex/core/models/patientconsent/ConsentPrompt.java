/*
 * Describes one step of a consent flow bound from JSON: its key, its text and extra text sections,
 * how its options are displayed, and whether it shows a confirmation button. Options are held as
 * ConsentOptions, whose NextPromptKey has the same form as this prompt's Key.
 */
package com.belbemex.core.models.patientconsent;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ConsentPrompt
{
	/**
	 * Jackson matches enum constants by name by default, so OptionStyle in JSON must spell one of
	 * these exactly; any other value fails deserialisation.
	 */
	public enum OptionStyle
	{
		Buttons, Dropdown, Multiselect
	}

	@JsonProperty("AdditionalTextSections")
	private List<AdditionalTextSections> additionalTextSections;
	/**
	 * Defaults to true when the JSON omits AllowsConsent, the same rule as in ConsentOptions.
	 */
	@JsonProperty("AllowsConsent")
	private boolean allowsConsent = true;
	@JsonProperty("ConfirmationButtonText")
	private String confirmationButtonText;
	/**
	 * Boxed, so a missing IncludeConfirmationButton stays null instead of false, and callers must
	 * handle null before unboxing.
	 */
	@JsonProperty("IncludeConfirmationButton")
	private Boolean includeConfirmationButton;
	@JsonProperty("InformationText")
	private String informationText;
	@JsonProperty("Key")
	private String key;
	@JsonProperty("OptionStyle")
	private OptionStyle optionStyle;
	/**
	 * The list order is the order given in the JSON; it stays null when Options is absent.
	 */
	@JsonProperty("Options")
	private List<ConsentOptions> options;
	@JsonProperty("SubmitsOptions")
	private Boolean submitsOptions;
	@JsonProperty("Text")
	private String text;

	public List<AdditionalTextSections> getAdditionalTextSections()
	{
		return additionalTextSections;
	}

	public String getConfirmationButtonText()
	{
		return confirmationButtonText;
	}

	public Boolean getIncludeConfirmationButton()
	{
		return includeConfirmationButton;
	}

	public String getInformationText()
	{
		return informationText;
	}

	public String getKey()
	{
		return key;
	}

	public OptionStyle getOptionStyle()
	{
		return optionStyle;
	}

	public List<ConsentOptions> getOptions()
	{
		return options;
	}

	public Boolean getSubmitsOptions()
	{
		return submitsOptions;
	}

	public String getText()
	{
		return text;
	}

	public boolean isAllowsConsent()
	{
		return allowsConsent;
	}

	public void setAdditionalTextSections(List<AdditionalTextSections> additionalTextSections)
	{
		this.additionalTextSections = additionalTextSections;
	}

	public void setAllowsConsent(boolean allowsConsent)
	{
		this.allowsConsent = allowsConsent;
	}

	public void setConfirmationButtonText(String confirmationButtonText)
	{
		this.confirmationButtonText = confirmationButtonText;
	}

	public void setIncludeConfirmationButton(Boolean includeConfirmationButton)
	{
		this.includeConfirmationButton = includeConfirmationButton;
	}

	public void setInformationText(String informationText)
	{
		this.informationText = informationText;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public void setOptionStyle(OptionStyle optionStyle)
	{
		this.optionStyle = optionStyle;
	}

	public void setOptions(List<ConsentOptions> options)
	{
		this.options = options;
	}

	public void setSubmitsOptions(Boolean submitsOptions)
	{
		this.submitsOptions = submitsOptions;
	}

	public void setText(String text)
	{
		this.text = text;
	}
}
