/*
 * Holds the settings of a multi-line text box, each field bound to a capitalised JSON key through
 * @JsonProperty. Numeric and boolean setters take text and convert it through ValueParser, so
 * callers can pass raw string values. Colour, alignment, keypad and text settings are stored
 * exactly as given. The component's editable value is the TextValue property, which
 * getValuePropertyNames reports, and init adds an input restriction type of 1 on top of the
 * parent's setup.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.models.base.ComponentData;

import java.util.HashSet;
import java.util.Set;

public class MultiLineTextBoxModel extends EditableComponentModel
{
	@JsonProperty("Alignment")				private String alignment;
	@JsonProperty("BackgroundColour")		private String backgroundColor;
	@JsonProperty("BorderColour")			private String borderColor;
	/**
	 * The Integer and Float fields are boxed, so they hold null when their parsing setter gets no
	 * number back from ValueParser; callers must check for null before unboxing them.
	 */
	@JsonProperty("BorderWeight")			private Integer borderWeight;
	@JsonProperty("DetectURLs")				private boolean detectURLs;
	@JsonProperty("DoNotTruncate")			private boolean doNotTruncate;
	@JsonProperty("DoNotWrapContent")		private boolean doNotWrapContent;
	@JsonProperty("FontWeightValue")		private Integer fontWeightValue;
	@JsonProperty("HAlignment")				private String hAlignment;
	/**
	 * This field is primitive, so it is never null. Unlike the other numeric setters, its setter
	 * takes an int directly and does no text parsing.
	 */
	@JsonProperty("InputRestrictionType")	private int inputRestrictionType;
	@JsonProperty("KeypadInputType")		private String keypadInputType;
	@JsonProperty("PlaceholderText")		private String placeholderText;
	@JsonProperty("PlaceholderTextColour")	private String placeholderTextColour;
	@JsonProperty("PlaceholderTextFontSize")private Float placeholderTextFontSize;
	@JsonProperty("PlaceholderTextWeight")	private Integer placeholderTextWeight;
	@JsonProperty("SizeOfFont")				private Float sizeOfFont;
	@JsonProperty("TextColour")				private String textColour;
	@JsonProperty("TextLength")				private Integer textLength;
	@JsonProperty("TextValue")				private String textValue;
	@JsonProperty("UseMonospacedFont")		private boolean useMonospacedFont;
	@JsonProperty("VAlignment")				private String vAlignment;

	public MultiLineTextBoxModel() {
		super();
	}
	protected MultiLineTextBoxModel(ComponentData model) {
		super(model);
	}

	public String getAlignment()				{return alignment;}
	public String getBackgroundColor()			{return backgroundColor;}
	public String getBorderColor()				{return borderColor;}
	public Integer getBorderWeight()			{return borderWeight;}
	public boolean getDoNotTruncate()			{return doNotTruncate;}
	public boolean getDoNotWrapContent()		{return doNotWrapContent;}
	public Integer getFontWeightValue()			{return fontWeightValue;}
	public String getHAlignment()				{return hAlignment;}
	public int getInputRestrictionType()		{return inputRestrictionType;}
	public String getKeypadInputType()			{return keypadInputType;}
	public String getPlaceholderText()			{return placeholderText;}
	public String getPlaceholderTextColour()	{return placeholderTextColour;}
	public Float getPlaceholderTextFontSize()	{return placeholderTextFontSize;}
	public Integer getPlaceholderTextWeight()	{return placeholderTextWeight;}
	public Float getSizeOfFont()				{return sizeOfFont;}
	public String getTextColour()				{return textColour;}
	public Integer getTextLength()				{return textLength;}
	public String getTextValue()				{return textValue;}
	public boolean getUseMonospacedFont()		{return useMonospacedFont;}
	public String getVAlignment()				{return vAlignment;}

	/**
	 * Builds a new set on each call, so a caller may change it without affecting later calls. Its
	 * one entry is the JSON key of textValue, which marks that field as the component's value.
	 */
	@Override
	public Set<String> getValuePropertyNames() {
		final Set<String> keys = new HashSet<>();
		keys.add("TextValue");
		return keys;
	}

	@Override
	protected void init() {
		// The parent's init runs first, so this default is applied after it and is not replaced by
		// it.
		super.init();
		inputRestrictionType = 1;
	}
	public boolean isDetectURLs() {
		return detectURLs;
	}
	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor;
	}
	/**
	 * Assigns the result of ValueParser.parseIntOrNull unconditionally. When the parser yields
	 * null, an earlier weight is cleared rather than kept, which differs from the list models.
	 */
	public void setBorderWeight(String borderWeight) {
		this.borderWeight = ValueParser.parseIntOrNull(borderWeight);
	}
	/**
	 * Boolean text goes through ValueParser.parseBoolean into a primitive field, so the stored
	 * result is always true or false.
	 */
	public void setDetectURLs(String detectURLs) {
		this.detectURLs = ValueParser.parseBoolean(detectURLs);
	}
	public void setDoNotTruncate(String doNotTruncate) {
		this.doNotTruncate = ValueParser.parseBoolean(doNotTruncate);
	}
	public void setDoNotWrapContent(String doNotWrapContent) {
		this.doNotWrapContent = ValueParser.parseBoolean(doNotWrapContent);
	}
	public void setFontWeightValue(String fontWeightValue) {
		this.fontWeightValue = ValueParser.parseIntOrNull(fontWeightValue);
	}
	public void setInputRestrictionType(int inputRestrictionType) {
		this.inputRestrictionType = inputRestrictionType;
	}
	public void setKeypadInputType(String keypadInputType) {
		this.keypadInputType = keypadInputType;
	}
	public void setPlaceholderText(String placeholderText) {
		this.placeholderText = placeholderText;
	}
	public void setPlaceholderTextColour(String placeholderTextColour) {
		this.placeholderTextColour = placeholderTextColour;
	}
	/**
	 * Font sizes are parsed as Float and follow the same rule as the integer setters: a null parse
	 * result replaces the previous value.
	 */
	public void setPlaceholderTextFontSize(String placeholderTextFontSize) {
		this.placeholderTextFontSize = ValueParser.parseFloatOrNull(placeholderTextFontSize);
	}
	public void setPlaceholderTextWeight(String placeholderTextWeight) {
		this.placeholderTextWeight = ValueParser.parseIntOrNull(placeholderTextWeight);
	}
	public void setSizeOfFont(String sizeOfFont) {
		this.sizeOfFont = ValueParser.parseFloatOrNull(sizeOfFont);
	}
	public void setTextColour(String textColour) {
		this.textColour = textColour;
	}
	public void setTextLength(String textLength) {
		this.textLength = ValueParser.parseIntOrNull(textLength);
	}
	public void setTextValue(String textValue) {
		this.textValue = textValue;
	}
	public void setUseMonospacedFont(String useMonospacedFont) {
		this.useMonospacedFont = ValueParser.parseBoolean(useMonospacedFont);
	}
	public void setVAlignment(String vAlignment) {
		this.vAlignment = vAlignment;
	}
	/**
	 * Only this setter, with its lower-case h, writes hAlignment, while the getter is spelled
	 * getHAlignment.
	 */
	public void sethAlignment(String hAlignment) {
		this.hAlignment = hAlignment;
	}
}
