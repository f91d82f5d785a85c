/*
 * Holds the settings of a multi-select list component on top of MetadataListModel, each bound to a
 * JSON key through @JsonProperty. Font weight, font size and the other-option flag have two
 * setters each. The text setter parses its input and forwards to a typed overload, and the typed
 * overload assigns the field. List items arrive as JSON array text and are decoded into a String
 * array. The reported value properties include both SelectedValues and SelectedValue, which is the
 * key SingleSelectListComponentModel adds.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.models.base.ComponentData;

import java.util.HashSet;
import java.util.Set;

public class MultiSelectListComponentModel extends MetadataListModel
{
	@JsonProperty("Alignment")				private String alignment;
	@JsonProperty("BackgroundColour")		private String backgroundColour;
	@JsonProperty("Delimiter")				private String delimiter;
	/**
	 * Primitive fields read 0 or 0.0 until a setter assigns them. Text that parses to null leaves
	 * them unchanged instead of resetting them.
	 */
	@JsonProperty("FontWeightValue")		private int fontWeightValue;
	@JsonProperty("HAlignment")				private String hAlignment;
	@JsonProperty("ListItems")				private String[] listItems;
	@JsonProperty("SelectedValues")			private String selectedValues;
	@JsonProperty("ShowOtherOptionForUserInput")	private boolean showOtherOptionForUserInput;
	@JsonProperty("SizeOfFont")				private double sizeOfFont;
	@JsonProperty("TextColour")				private String textColour;
	@JsonProperty("VAlignment")				private String vAlignment;

	public MultiSelectListComponentModel() {
		super();
	}
	protected MultiSelectListComponentModel(ComponentData model) {
		super(model);
	}

	public String getAlignment()				{return alignment;}
	public String getBackgroundColour()			{return backgroundColour;}
	public String getDelimiter()				{return delimiter;}
	public int getFontWeightValue()				{return fontWeightValue;}
	public String getHAlignment()				{return hAlignment;}
	public String[] getListItems()				{return listItems;}
	public String getSelectedValues()			{return selectedValues;}
	public double getSizeOfFont()				{return sizeOfFont;}
	public String getTextColour()				{return textColour;}
	public String getVAlignment()				{return vAlignment;}

	@Override
	public Set<String> getValuePropertyNames() {
		// This builds a new set on each call. SelectedValue is listed alongside SelectedValues, so
		// a subclass that adds a SelectedValue field inherits it as a value property without
		// overriding this method.
		final Set<String> keys = new HashSet<>();
		keys.add("SelectedValues");
		keys.add("SelectedValue");
		return keys;
	}

	public boolean isShowOtherOptionForUserInput() {
		return showOtherOptionForUserInput;
	}
	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}
	public void setBackgroundColour(String backgroundColour) {
		this.backgroundColour = backgroundColour;
	}
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}
	public void setFontWeightValue(String fontWeightValue) {
		// Nothing is assigned when parseIntOrNull yields null. For example, if the weight was set
		// to 3, text that parses to null leaves it at 3.
		final Integer parsedFontWeight = ValueParser.parseIntOrNull(fontWeightValue);
		if (parsedFontWeight != null) setFontWeightValue(parsedFontWeight.intValue());
	}
	public void setHAlignment(String hAlignment) {
		// This delegates to sethAlignment, so both spellings of the setter write the same field.
		this.sethAlignment(hAlignment);
	}
	public void setListItems(String listItems) {
		// Decodes the text through JsonUtils.readValue using a String[] array type, which the cast
		// relies on. For example, the text ["Red","Blue"] becomes a two-element array.
		this.listItems = (String[]) JsonUtils.readValue(listItems, TypeFactory.defaultInstance().constructArrayType(String.class));
	}
	public void setSelectedValues(String selectedValues) {
		this.selectedValues = selectedValues;
	}
	public void setShowOtherOptionForUserInput(String showOtherOptionForUserInput) {
		setShowOtherOptionForUserInput(ValueParser.parseBoolean(showOtherOptionForUserInput));
	}
	public void setSizeOfFont(String sizeOfFont) {
		final Double parsedSizeOfFont = ValueParser.parseDoubleOrNull(sizeOfFont);
		if (parsedSizeOfFont != null) setSizeOfFont(parsedSizeOfFont.doubleValue());
	}
	public void setTextColour(String textColour) {
		this.textColour = textColour;
	}
	public void setVAlignment(String vAlignment) {
		this.vAlignment = vAlignment;
	}

	public void setFontWeightValue(int fontWeightValue) {
		this.fontWeightValue = fontWeightValue;
	}

	@Deprecated
	public void setListItems(String[] listItems) {
		// Stores the given array reference directly, with no parsing, unlike the text overload.
		this.listItems = listItems;
	}

	public void setShowOtherOptionForUserInput(boolean showOtherOptionForUserInput) {
		this.showOtherOptionForUserInput = showOtherOptionForUserInput;
	}

	public void setSizeOfFont(double sizeOfFont) {
		this.sizeOfFont = sizeOfFont;
	}

	public void sethAlignment(String hAlignment) {
		this.hAlignment = hAlignment;
	}
}
