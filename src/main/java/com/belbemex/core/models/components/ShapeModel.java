/*
 * Holds a drawn shape's JSON-bound settings on top of ComponentData: border colour and weight,
 * fill colour and a numeric shape code, each with a plain getter and setter. Unlike the text box
 * models, the weight setter takes an int directly, so no text parsing happens and unset numbers
 * read 0.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.ComponentData;

public class ShapeModel extends ComponentData
{
	@JsonProperty("BorderColour")	private String borderColour;
	@JsonProperty("BorderWeight")	private int borderWeight;
	@JsonProperty("FillColour")		private String fillColour;
	@JsonProperty("Shape")			private int shape;

	public ShapeModel() {
		super();
	}
	protected ShapeModel(ComponentData model) {
		super(model);
	}

	public String getBorderColour() {
		return borderColour;
	}

	public int getBorderWeight() {
		return borderWeight;
	}

	public String getFillColour() {
		return fillColour;
	}

	public int getShape() {
		return shape;
	}

	public void setBorderColour(String borderColour) {
		this.borderColour = borderColour;
	}

	public void setBorderWeight(int borderWeight) {
		this.borderWeight = borderWeight;
	}

	public void setFillColour(String fillColour) {
		this.fillColour = fillColour;
	}

	public void setShape(int shape) {
		this.shape = shape;
	}
}
