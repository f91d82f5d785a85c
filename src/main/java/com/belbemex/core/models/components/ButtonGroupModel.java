/*
 * Holds the display settings of a group of selectable buttons, bound from JSON keys through
 * Jackson, and keeps the inherited list values in step with the button grid. Numeric and boolean
 * properties arrive as text. The String setter overloads carry @JsonProperty and parse that text
 * through ValueParser, while the typed overloads are @JsonIgnore and serve code that already holds
 * typed values. Whenever the grid is set, from a list or from JSON text, setButtonsGrid rebuilds
 * the list values from the buttons. init() adds defaults for the delimiter, font, label and
 * stretch on top of the superclass defaults.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.models.base.ComponentData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Jackson neither reads nor writes the ListValues key, so the list values come only from
 * setButtonsGrid.
 */
@JsonIgnoreProperties(value = "ListValues")
public class ButtonGroupModel extends MetadataListModel {

	@JsonProperty("BackgroundColour") private String backgroundColour;
	@JsonProperty("BorderColour") private String borderColour;
	@JsonProperty("BorderWeight") private int borderWeight;
	/**
	 * Source for the inherited list values: replacing the grid through a setter also replaces
	 * them.
	 */
	@JsonProperty("ButtonsGrid") private List<ButtonGroupButton> buttonsGrid;
	@JsonProperty("ContainerBackgroundImageData") private String containerBackgroundImageData;
	@JsonProperty("ContainerBackgroundImageFileName") private String containerBackgroundImageFileName;
	@JsonProperty("ContainerBackgroundImageFileType") private String containerBackgroundImageFileType;
	@JsonProperty("ContainerBackgroundImageMimeType") private String containerBackgroundImageMimeType;
	@JsonProperty("Delimiter") private String delimiter;
	@JsonProperty("FontColour") private String fontColour;
	@JsonProperty("FontSizeValue") private int fontSizeValue;
	@JsonProperty("FontWeightValue") private int fontWeightValue;
	@JsonProperty("IsBackgroundImageVisible") private boolean isBackgroundImageVisible;
	@JsonProperty("IsMultiSelectionAllowed") private boolean isMultiSelectionAllowed;
	@JsonProperty("OtherLabelText") private String otherLabelText;
	@JsonProperty("SelectedButtonBorderColour") private String selectedButtonBorderColour;
	@JsonProperty("SelectedButtonBorderWeight") private int selectedButtonBorderWeight;
	@JsonProperty("ShowOtherOptionForUserInput") private boolean showOtherOptionForUserInput;
	@JsonProperty("StretchType") private int stretchType;

	public ButtonGroupModel() {
	}

	public String getBackgroundColour() {
		return backgroundColour;
	}

	public String getBorderColour() {
		return borderColour;
	}

	public int getBorderWeight() {
		return borderWeight;
	}

	public List<ButtonGroupButton> getButtonsGrid() {
		return buttonsGrid;
	}

	public String getContainerBackgroundImageData() {
		return containerBackgroundImageData;
	}

	public String getContainerBackgroundImageFileName() {
		return containerBackgroundImageFileName;
	}

	public String getContainerBackgroundImageFileType() {
		return containerBackgroundImageFileType;
	}

	public String getContainerBackgroundImageMimeType() {
		return containerBackgroundImageMimeType;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public String getFontColour() {
		return fontColour;
	}

	public int getFontSizeValue() {
		return fontSizeValue;
	}

	public int getFontWeightValue() {
		return fontWeightValue;
	}

	public String getOtherLabelText() {
		return otherLabelText;
	}

	public String getSelectedButtonBorderColour() {
		return selectedButtonBorderColour;
	}

	public int getSelectedButtonBorderWeight() {
		return selectedButtonBorderWeight;
	}

	public int getStretchType() {
		return stretchType;
	}

	@Override
	public Set<String> getValuePropertyNames() {
		// A new set is built on each call, so a caller can change the returned set without
		// affecting later calls.
		Set<String> result = new HashSet<>();
		result.add("SelectedValues");
		result.add("SelectedValue");
		return result;
	}

	@Override
	protected void init() {
		// Runs the superclass initialisation before setting this component's own defaults. Fields
		// not assigned here keep zero, false or null.
		super.init();
		delimiter = ",";
		fontSizeValue = 12;
		fontWeightValue = 2;
		fontColour = "#000000";
		otherLabelText = "Other";
		stretchType = 1;
	}

	public boolean isBackgroundImageVisible() {
		return isBackgroundImageVisible;
	}

	@Override
	public boolean isEnableDockMode() {
		// Dock mode is always off for this component, whatever any stored value says.
		return false;
	}

	public boolean isMultiSelectionAllowed() {
		return isMultiSelectionAllowed;
	}

	public boolean isShowOtherOptionForUserInput() {
		return showOtherOptionForUserInput;
	}

	public void setBackgroundColour(String backgroundColour) {
		this.backgroundColour = backgroundColour;
	}

	@JsonIgnore
	public void setBackgroundImageVisible(boolean isBackgroundImageVisible) {
		this.isBackgroundImageVisible = isBackgroundImageVisible;
	}

	public void setBorderColour(String borderColour) {
		this.borderColour = borderColour;
	}

	@JsonIgnore
	public void setBorderWeight(int borderWeight) {
		this.borderWeight = borderWeight;
	}

	@JsonIgnore
	public void setButtonsGrid(List<ButtonGroupButton> buttonsGrid) {
		// The grid is stored even when it is null. Only a non-null list refreshes the list values,
		// so passing null leaves the previous list values in place.
		this.buttonsGrid = buttonsGrid;
		if (buttonsGrid != null) {
			// Builds one ListValue per button in grid order, pairing the button's selected value
			// with its metadata. For example, a grid of three buttons yields three list values,
			// and an empty grid yields an empty list.
			List<ListValue> listValues = new ArrayList<>();
			for (ButtonGroupButton button : buttonsGrid) {
				listValues.add(new ListValue(button.getSelectedValue(), button.getMetadata()));
			}
			setListValues(listValues);
		}
	}

	public void setContainerBackgroundImageData(String containerBackgroundImageData) {
		this.containerBackgroundImageData = containerBackgroundImageData;
	}

	public void setContainerBackgroundImageFileName(String containerBackgroundImageFileName) {
		this.containerBackgroundImageFileName = containerBackgroundImageFileName;
	}

	public void setContainerBackgroundImageFileType(String containerBackgroundImageFileType) {
		this.containerBackgroundImageFileType = containerBackgroundImageFileType;
	}

	public void setContainerBackgroundImageMimeType(String containerBackgroundImageMimeType) {
		this.containerBackgroundImageMimeType = containerBackgroundImageMimeType;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public void setFontColour(String fontColour) {
		this.fontColour = fontColour;
	}

	@JsonIgnore
	public void setFontSizeValue(int fontSizeValue) {
		this.fontSizeValue = fontSizeValue;
	}

	@JsonIgnore
	public void setFontWeightValue(int fontWeightValue) {
		this.fontWeightValue = fontWeightValue;
	}

	@JsonIgnore
	public void setMultiSelectionAllowed(boolean isMultiSelectionAllowed) {
		this.isMultiSelectionAllowed = isMultiSelectionAllowed;
	}

	public void setOtherLabelText(String otherLabelText) {
		this.otherLabelText = otherLabelText;
	}

	public void setSelectedButtonBorderColour(String selectedButtonBorderColour) {
		this.selectedButtonBorderColour = selectedButtonBorderColour;
	}

	@JsonIgnore
	public void setSelectedButtonBorderWeight(int selectedButtonBorderWeight) {
		this.selectedButtonBorderWeight = selectedButtonBorderWeight;
	}

	@JsonIgnore
	public void setShowOtherOptionForUserInput(boolean showOtherOptionForUserInput) {
		this.showOtherOptionForUserInput = showOtherOptionForUserInput;
	}

	@JsonIgnore
	public void setStretchType(int stretchType) {
		this.stretchType = stretchType;
	}

	protected ButtonGroupModel(ComponentData dataObj) {
		super(dataObj);
	}

	/**
	 * Jackson calls this overload for the background-image flag and turns the text into a boolean
	 * through ValueParser. The setters that follow do the same for the numeric and boolean
	 * properties.
	 */
	@JsonProperty
	public void setBackgroundImageVisible(String value) {
		this.isBackgroundImageVisible = ValueParser.parseBoolean(value);
	}

	@JsonProperty
	public void setBorderWeight(String value) {
		this.borderWeight = ValueParser.parseInt(value);
	}

	@JsonProperty
	public void setFontSizeValue(String value) {
		this.fontSizeValue = ValueParser.parseInt(value);
	}

	@JsonProperty
	public void setFontWeightValue(String value) {
		this.fontWeightValue = ValueParser.parseInt(value);
	}

	@JsonProperty
	public void setMultiSelectionAllowed(String value) {
		this.isMultiSelectionAllowed = ValueParser.parseBoolean(value);
	}

	@JsonProperty
	public void setSelectedButtonBorderWeight(String value) {
		this.selectedButtonBorderWeight = ValueParser.parseInt(value);
	}

	@JsonProperty
	public void setShowOtherOptionForUserInput(String value) {
		this.showOtherOptionForUserInput = ValueParser.parseBoolean(value);
	}

	@JsonProperty
	public void setStretchType(String value) {
		this.stretchType = ValueParser.parseInt(value);
	}

	@JsonProperty
	public void setButtonsGrid(String value) {
		// Parses the JSON text into buttons and routes through the list overload, so the list
		// values are rebuilt exactly as for a list set directly.
		this.setButtonsGrid(JsonUtils.<ButtonGroupButton>fromJsonList(value, ButtonGroupButton.class));
	}
}
