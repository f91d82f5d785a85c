/*
 * Models a segmented control built on MetadataListModel. Its segments arrive as JSON text, are
 * decoded into Segment objects, and are mirrored into the inherited list values so that list-based
 * code sees one entry per segment. The ListValues key is ignored in JSON, which leaves Segments as
 * the only source of those entries. init supplies default colours, font sizes and weights, and
 * turns selected-state inversion on. The selected segment is reported as the component's value
 * through SelectedSegmentValue.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.models.base.ComponentData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@JsonIgnoreProperties({"ListValues"})
public class SegmentedComponentModel extends MetadataListModel
{
	@JsonProperty("BackgroundColour")				private String backgroundColour;
	@JsonProperty("FontWeightValue")				private int fontWeightValue;
	@JsonProperty("InvertSelectedState")			private boolean invertSelectedState;
	@JsonProperty("Segments")						private List<Segment> segments;
	@JsonProperty("SelectedSegmentValue")			private String selectedSegmentValue;
	@JsonProperty("SelectedStateBackgroundColour")	private String selectedStateBackgroundColour;
	@JsonProperty("SelectedStateFontSize")			private double selectedStateFontSize;
	@JsonProperty("SelectedStateFontWeight")		private int selectedStateFontWeight;
	@JsonProperty("SelectedStateTextColour")		private String selectedStateTextColour;
	@JsonProperty("SizeOfFont")						private double sizeOfFont;
	@JsonProperty("TextColour")						private String textColour;

	// These are not bound to JSON and nothing in this class changes them, so they stay a comma and
	// false.
	private String delimiter = ",";
	private boolean multiSelectionAllowed = false;

	public SegmentedComponentModel() {
		super();
	}
	protected SegmentedComponentModel(ComponentData model) {
		super(model);
	}

	public String getBackgroundColour()					{return backgroundColour;}
	public String getDelimiter()						{return delimiter;}
	public int getFontWeightValue()						{return fontWeightValue;}
	public List<Segment> getSegments()					{return segments;}
	public String getSelectedSegmentValue()				{return selectedSegmentValue;}
	public String getSelectedStateBackgroundColour()	{return selectedStateBackgroundColour;}
	public double getSelectedStateFontSize()			{return selectedStateFontSize;}
	public int getSelectedStateFontWeight()				{return selectedStateFontWeight;}
	public String getSelectedStateTextColour()			{return selectedStateTextColour;}
	public double getSizeOfFont()						{return sizeOfFont;}
	public String getTextColour()						{return textColour;}

	@Override
	public Set<String> getValuePropertyNames() {
		final Set<String> keys = new HashSet<>();
		keys.add("SelectedSegmentValue");
		return keys;
	}

	@Override
	protected void init() {
		// The parent's setup runs first, and then the defaults here are applied. The selected
		// state starts with the same font size of 15 and weight of 2 as the normal state.
		super.init();
		textColour = "#212121";
		backgroundColour = "#555555";
		sizeOfFont = 15;
		fontWeightValue = 2;
		invertSelectedState = true;
		selectedStateFontSize = 15;
		selectedStateFontWeight = 2;
	}
	public boolean isInvertSelectedState() {
		return invertSelectedState;
	}
	public boolean isMultiSelectionAllowed() {
		return multiSelectionAllowed;
	}
	public void setBackgroundColour(String backgroundColour) {
		this.backgroundColour = backgroundColour;
	}
	public void setFontWeightValue(int fontWeightValue) {
		this.fontWeightValue = fontWeightValue;
	}
	public void setInvertSelectedState(boolean invertSelectedState) {
		this.invertSelectedState = invertSelectedState;
	}
	// Decodes a JSON array of segments. The field is replaced even when decoding yields null, but
	// the inherited list values are rebuilt only for a non-null result, so otherwise they keep
	// their earlier entries.
	public void setSegments(String segments) {
		this.segments = JsonUtils.fromJsonList(segments, Segment.class);
		if(this.segments != null) {
			// Builds one ListValue per segment, in segment order, from its value and metadata. For
			// example, segments with values A and B produce list values A and B, and an empty
			// array produces an empty list.
			ArrayList<ListValue> list = new ArrayList<>();
			for(Segment segment : this.segments) {
				list.add(new ListValue(segment.getValue(), segment.getMetadata()));
			}
			setListValues(list);
		}
	}
	public void setSelectedSegmentValue(String selectedSegmentValue) {
		this.selectedSegmentValue = selectedSegmentValue;
	}
	public void setSelectedStateBackgroundColour(String selectedStateBackgroundColour) {
		this.selectedStateBackgroundColour = selectedStateBackgroundColour;
	}
	public void setSelectedStateFontSize(double selectedStateFontSize) {
		this.selectedStateFontSize = selectedStateFontSize;
	}
	public void setSelectedStateFontWeight(int selectedStateFontWeight) {
		this.selectedStateFontWeight = selectedStateFontWeight;
	}
	public void setSelectedStateTextColour(String selectedStateTextColour) {
		this.selectedStateTextColour = selectedStateTextColour;
	}
	public void setSizeOfFont(double sizeOfFont) {
		this.sizeOfFont = sizeOfFont;
	}
	public void setTextColour(String textColour) {
		this.textColour = textColour;
	}
}
