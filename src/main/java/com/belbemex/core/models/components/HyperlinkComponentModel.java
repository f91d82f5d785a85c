/*
 * Model for a hyperlink component built from three parts, an image, a label and the URL text, each
 * with its own position, size, visibility and stacking index, plus a shared background and border.
 * Several getters fill in a default when the field looks unset and write that default back into
 * the field, so reading a property can change the object's state. The init override starts the
 * label and URL stacking indexes at 1 while the image index keeps its zero default. Each field
 * maps to a capitalised JSON key matching its name.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.ComponentData;

public class HyperlinkComponentModel extends ComponentData
{
	public String getBackgroundColour() {
		// Only null counts as unset here; an empty string is returned as is. Once defaulted, the
		// field keeps "#00FFFFFF" even though nothing set it.
		if (this.backgroundColour == null) {
			backgroundColour = "#00FFFFFF";
		}
		return this.backgroundColour;
	}

	public String getBorderColour() {
		// Defaults a null border colour to "#000000" and stores it, so later reads skip the check.
		if (this.borderColour == null) {
			borderColour = "#000000";
		}
		return this.borderColour;
	}

	public Integer getBorderWeight() {
		// Null becomes 1, but an explicit 0 survives because only null is tested.
		if (this.borderWeight == null) {
			borderWeight = 1;
		}
		return this.borderWeight;
	}

	public String getImageData() {
		return this.imageData;
	}

	public String getImageFileType() {
		return this.imageFileType;
	}

	public float getImageHeight() {
		// Because the field is a primitive float, 0 is both the JSON-absent value and the unset
		// marker: setImageHeight(0) followed by getImageHeight() returns 50 and leaves the field
		// at 50. Negative heights pass through unchanged.
		if (this.imageHeight == 0) {
			imageHeight = 50;
		}
		return this.imageHeight;
	}

	public float getImageLeft() {
		return this.imageLeft;
	}

	public String getImageName() {
		return this.imageName;
	}

	public int getImageStretchType() {
		return this.imageStretchType;
	}

	public float getImageTop() {
		return this.imageTop;
	}

	public Boolean getImageVisible() {
		// Assume always visible unless otherwise set
		if (this.imageVisible == null) {
			imageVisible = true;
		}
		return this.imageVisible;
	}

	public float getImageWidth() {
		// Same rule as the height: 0 becomes 50, and any other value, negative included, is
		// returned unchanged.
		if (this.imageWidth == 0) {
			imageWidth = 50;
		}
		return this.imageWidth;
	}

	public int getImageZIndex() {
		return this.imageZIndex;
	}

	public String getLabelFontColour() {
		return this.labelFontColour;
	}

	public float getLabelFontSize() {
		return this.labelFontSize;
	}

	public int getLabelFontWeight() {
		return this.labelFontWeight;
	}

	public float getLabelHeight() {
		return this.labelHeight;
	}

	public String getLabelHorizontalAlignment() {
		return this.labelHorizontalAlignment;
	}

	public float getLabelLeft() {
		return this.labelLeft;
	}

	public String getLabelText() {
		return this.labelText;
	}

	public float getLabelTop() {
		return this.labelTop;
	}

	public String getLabelVerticalAlignment() {
		return this.labelVerticalAlignment;
	}

	public Boolean getLabelVisible() {
		// Unlike getImageVisible, there is no default: an unset label visibility comes back null,
		// and unboxing it into a boolean would throw NullPointerException.
		return this.labelVisible;
	}

	public float getLabelWidth() {
		return this.labelWidth;
	}

	public int getLabelZIndex() {
		return this.labelZIndex;
	}

	public String getUrlFontColour() {
		return this.urlFontColour;
	}

	public float getUrlFontSize() {
		return this.urlFontSize;
	}

	public int getUrlFontWeight() {
		return this.urlFontWeight;
	}

	public float getUrlHeight() {
		return this.urlHeight;
	}

	public String getUrlHorizontalAlignment() {
		return this.urlHorizontalAlignment;
	}

	public float getUrlLeft() {
		return this.urlLeft;
	}

	public String getUrlText() {
		return this.urlText;
	}

	public float getUrlTop() {
		return this.urlTop;
	}

	public String getUrlVerticalAlignment() {
		return this.urlVerticalAlignment;
	}

	public Boolean getUrlVisible() {
		// Also returns null when unset, with the same unboxing behaviour as the label flag.
		return this.urlVisible;
	}

	public float getUrlWidth() {
		return this.urlWidth;
	}

	public int getUrlZIndex() {
		return this.urlZIndex;
	}

	@Override
	protected void init() {
		super.init();
		this.labelZIndex = 1;
		this.urlZIndex = 1;
	}

	/**
	 * Passing null here does not clear the colour for good: the next getBackgroundColour call
	 * restores the default.
	 */
	public void setBackgroundColour(String value) {
		this.backgroundColour = value;
	}

	public void setBorderColour(String value) {
		this.borderColour = value;
	}

	/**
	 * A null weight is allowed and reads back as 1.
	 */
	public void setBorderWeight(Integer value) {
		this.borderWeight = value;
	}

	public void setImageData(String value) {
		this.imageData = value;
	}

	public void setImageFileType(String value) {
		this.imageFileType = value;
	}

	/**
	 * A value of 0 is not kept; the getter turns it into 50 on the next read.
	 */
	public void setImageHeight(float value) {
		this.imageHeight = value;
	}

	public void setImageLeft(float value) {
		this.imageLeft = value;
	}

	public void setImageName(String value) {
		this.imageName = value;
	}

	public void setImageStretchType(int value) {
		this.imageStretchType = value;
	}

	public void setImageTop(float value) {
		this.imageTop = value;
	}

	/**
	 * Null resets visibility to true at the next getImageVisible call.
	 */
	public void setImageVisible(Boolean value) {
		this.imageVisible = value;
	}

	/**
	 * As with the height setter, 0 reads back as 50.
	 */
	public void setImageWidth(float value) {
		this.imageWidth = value;
	}

	public void setImageZIndex(int value) {
		this.imageZIndex = value;
	}

	public void setLabelFontColour(String value) {
		this.labelFontColour = value;
	}

	public void setLabelFontSize(float value) {
		this.labelFontSize = value;
	}

	public void setLabelFontWeight(int value) {
		this.labelFontWeight = value;
	}

	public void setLabelHeight(float value) {
		this.labelHeight = value;
	}

	public void setLabelHorizontalAlignment(String value) {
		this.labelHorizontalAlignment = value;
	}

	public void setLabelLeft(float value) {
		this.labelLeft = value;
	}

	public void setLabelText(String value) {
		this.labelText = value;
	}

	public void setLabelTop(float value) {
		this.labelTop = value;
	}

	public void setLabelVerticalAlignment(String value) {
		this.labelVerticalAlignment = value;
	}

	public void setLabelVisible(Boolean value) {
		this.labelVisible = value;
	}

	public void setLabelWidth(float value) {
		this.labelWidth = value;
	}

	public void setLabelZIndex(int value) {
		this.labelZIndex = value;
	}

	public void setUrlFontColour(String value) {
		this.urlFontColour = value;
	}

	public void setUrlFontSize(float value) {
		this.urlFontSize = value;
	}

	public void setUrlFontWeight(int value) {
		this.urlFontWeight = value;
	}

	public void setUrlHeight(float value) {
		this.urlHeight = value;
	}

	public void setUrlHorizontalAlignment(String value) {
		this.urlHorizontalAlignment = value;
	}

	public void setUrlLeft(float value) {
		this.urlLeft = value;
	}

	public void setUrlText(String value) {
		this.urlText = value;
	}

	public void setUrlTop(float value) {
		this.urlTop = value;
	}

	public void setUrlVerticalAlignment(String value) {
		this.urlVerticalAlignment = value;
	}

	public void setUrlVisible(Boolean value) {
		this.urlVisible = value;
	}

	public void setUrlWidth(float value) {
		this.urlWidth = value;
	}

	public void setUrlZIndex(int value) {
		this.urlZIndex = value;
	}

	/**
	 * Both constructors only delegate to ComponentData; every default in this class comes from
	 * init and the defaulting getters.
	 */
	public HyperlinkComponentModel(){
		super();
	}

	protected HyperlinkComponentModel(ComponentData data){
		super(data);
	}

	/**
	 * The String, Integer and Boolean fields can be null, which is how the defaulting getters tell
	 * unset from set; the primitive floats and ints read 0 when the JSON omits them.
	 */
	@JsonProperty("BackgroundColour")
	private String backgroundColour;

	@JsonProperty("BorderColour")
	private String borderColour;

	@JsonProperty("BorderWeight")
	private Integer borderWeight;

	@JsonProperty("ImageData")
	private String imageData;

	@JsonProperty("ImageFileType")
	private String imageFileType;

	@JsonProperty("ImageHeight")
	private float imageHeight;

	@JsonProperty("ImageLeft")
	private float imageLeft;

	@JsonProperty("ImageName")
	private String imageName;

	@JsonProperty("ImageStretchType")
	private int imageStretchType;

	@JsonProperty("ImageTop")
	private float imageTop;

	@JsonProperty("ImageVisible")
	private Boolean imageVisible;

	@JsonProperty("ImageWidth")
	private float imageWidth;

	@JsonProperty("ImageZIndex")
	private int imageZIndex;

	@JsonProperty("LabelFontColour")
	private String labelFontColour;

	@JsonProperty("LabelFontSize")
	private float labelFontSize;

	@JsonProperty("LabelFontWeight")
	private int labelFontWeight;

	@JsonProperty("LabelHeight")
	private float labelHeight;

	@JsonProperty("LabelHorizontalAlignment")
	private String labelHorizontalAlignment;

	@JsonProperty("LabelLeft")
	private float labelLeft;

	@JsonProperty("LabelText")
	private String labelText;

	@JsonProperty("LabelTop")
	private float labelTop;

	@JsonProperty("LabelVerticalAlignment")
	private String labelVerticalAlignment;

	@JsonProperty("LabelVisible")
	private Boolean labelVisible;

	@JsonProperty("LabelWidth")
	private float labelWidth;

	@JsonProperty("LabelZIndex")
	private int labelZIndex;

	@JsonProperty("UrlFontColour")
	private String urlFontColour;

	@JsonProperty("UrlFontSize")
	private float urlFontSize;

	@JsonProperty("UrlFontWeight")
	private int urlFontWeight;

	@JsonProperty("UrlHeight")
	private float urlHeight;

	@JsonProperty("UrlHorizontalAlignment")
	private String urlHorizontalAlignment;

	@JsonProperty("UrlLeft")
	private float urlLeft;

	@JsonProperty("UrlText")
	private String urlText;

	@JsonProperty("UrlTop")
	private float urlTop;

	@JsonProperty("UrlVerticalAlignment")
	private String urlVerticalAlignment;

	@JsonProperty("UrlVisible")
	private Boolean urlVisible;

	@JsonProperty("UrlWidth")
	private float urlWidth;

	@JsonProperty("UrlZIndex")
	private int urlZIndex;
}
