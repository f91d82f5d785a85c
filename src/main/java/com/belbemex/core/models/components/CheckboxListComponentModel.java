/*
 * Holds the layout and text settings of a checkbox list, plus the selected values as one string.
 * Most numeric and boolean properties have two setters: a String overload that parses the text and
 * passes the result on, and a typed overload that stores it. For the int and double properties, a
 * value the parser rejects leaves the field unchanged, so it keeps its previous value or the
 * default from init(). The item list is decoded from JSON text into a String array.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.models.base.ComponentData;

import java.util.HashSet;
import java.util.Set;

public class CheckboxListComponentModel extends MetadataListModel {

	@JsonProperty("Alignment") private String alignment;
	@JsonProperty("Delimiter") private String delimiter;
	@JsonProperty("FontWeightValue") private int fontWeightValue;
	@JsonProperty("HAlignment") private String hAlignment;
	@JsonProperty("LayoutDirection") private int layoutDirection;
	/**
	 * Array of item labels. The String setter replaces it with whatever JSON array the text
	 * decodes to.
	 */
	@JsonProperty("ListItems") private String[] listItems;
	/**
	 * Kept as one string; this class does not split it by the delimiter.
	 */
	@JsonProperty("SelectedValues") private String selectedValues;
	@JsonProperty("ShowOtherOptionForUserInput") private boolean showOtherOptionForUserInput;
	@JsonProperty("SizeOfFont") private double sizeOfFont;
	@JsonProperty("SpaceBetweenItems") private double spaceBetweenItems;
	@JsonProperty("TextColour") private String textColour;
	@JsonProperty("VAlignment") private String vAlignment;

	public CheckboxListComponentModel() {
	}

	public String getAlignment() {
		return alignment;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public int getFontWeightValue() {
		return fontWeightValue;
	}

	public String getHAlignment() {
		return hAlignment;
	}

	public int getLayoutDirection() {
		return layoutDirection;
	}

	public String[] getListItems() {
		return listItems;
	}

	public String getSelectedValues() {
		return selectedValues;
	}

	public double getSizeOfFont() {
		return sizeOfFont;
	}

	public double getSpaceBetweenItems() {
		return spaceBetweenItems;
	}

	public String getTextColour() {
		return textColour;
	}

	public String getVAlignment() {
		return vAlignment;
	}

	@Override
	public Set<String> getValuePropertyNames() {
		// A fresh set on each call, holding both the plural and the singular name.
		Set<String> result = new HashSet<>();
		result.add("SelectedValues");
		result.add("SelectedValue");
		return result;
	}

	@Override
	protected void init() {
		super.init();
		// Only the font size gets a default here. The other fields keep their zero, false or null
		// values.
		sizeOfFont = 14.0;
	}

	public boolean isShowOtherOptionForUserInput() {
		return showOtherOptionForUserInput;
	}

	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public void setFontWeightValue(String value) {
		// A null result means the text was not accepted. In that case the current weight is kept
		// rather than reset to zero.
		Integer parsed = ValueParser.parseIntOrNull(value);
		if (parsed != null) {
			this.setFontWeightValue(parsed.intValue());
		}
	}

	public void setHAlignment(String value) {
		// Delegates to sethAlignment, the lower-case-h setter that writes the field.
		this.sethAlignment(value);
	}

	public void setLayoutDirection(String value) {
		Integer parsed = ValueParser.parseIntOrNull(value);
		if (parsed != null) {
			this.setLayoutDirection(parsed.intValue());
		}
	}

	public void setListItems(String value) {
		// Builds a String[] type with Jackson's default TypeFactory, so JsonUtils decodes a JSON
		// array of strings. For example, ["A","B"] becomes a two-element array.
		this.listItems = (String[]) JsonUtils.readValue(value, TypeFactory.defaultInstance().constructArrayType(String.class));
	}

	public void setSelectedValues(String selectedValues) {
		this.selectedValues = selectedValues;
	}

	public void setShowOtherOptionForUserInput(String value) {
		// Unlike the numeric setters, this one always assigns, taking whatever boolean ValueParser
		// returns for the text.
		this.setShowOtherOptionForUserInput(ValueParser.parseBoolean(value));
	}

	public void setSizeOfFont(String value) {
		// Applies the same keep-on-failure rule to the font size. A rejected value leaves 14.0
		// from init() in place if nothing else has set it.
		Double parsed = ValueParser.parseDoubleOrNull(value);
		if (parsed != null) {
			this.setSizeOfFont(parsed.doubleValue());
		}
	}

	public void setSpaceBetweenItems(String value) {
		Double parsed = ValueParser.parseDoubleOrNull(value);
		if (parsed != null) {
			this.setSpaceBetweenItems(parsed.doubleValue());
		}
	}

	public void setTextColour(String textColour) {
		this.textColour = textColour;
	}

	public void setVAlignment(String vAlignment) {
		this.vAlignment = vAlignment;
	}

	public void sethAlignment(String hAlignment) {
		this.hAlignment = hAlignment;
	}

	protected CheckboxListComponentModel(ComponentData dataObj) {
		super(dataObj);
	}

	public void setFontWeightValue(int fontWeightValue) {
		this.fontWeightValue = fontWeightValue;
	}

	public void setLayoutDirection(int layoutDirection) {
		this.layoutDirection = layoutDirection;
	}

	public void setListItems(String[] listItems) {
		this.listItems = listItems;
	}

	public void setShowOtherOptionForUserInput(boolean showOtherOptionForUserInput) {
		this.showOtherOptionForUserInput = showOtherOptionForUserInput;
	}

	public void setSizeOfFont(double sizeOfFont) {
		this.sizeOfFont = sizeOfFont;
	}

	public void setSpaceBetweenItems(double spaceBetweenItems) {
		this.spaceBetweenItems = spaceBetweenItems;
	}
}
