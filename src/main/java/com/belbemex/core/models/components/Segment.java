/*
 * Describes one segment of a segmented control as a JSON-bound value object. It holds the
 * segment's value, an optional metadata map, its text, and an optional image given as data plus
 * file name, type and MIME type. Field initialisers supply defaults that stay in place when JSON
 * omits a key. SegmentedComponentModel turns each segment's value and metadata into a list value.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

/**
 * Input with a SegmentImageMimeType key is accepted and dropped, so the MIME type is read only
 * from SegmentImageFileMimeType.
 */
@JsonIgnoreProperties("SegmentImageMimeType")
public class Segment
{
	@JsonProperty("IsDefaultSegment")				private boolean isDefaultSegment;
	/**
	 * This is null when no Metadata is given. The setter stores the caller's map itself, so later
	 * changes to that map show through here.
	 */
	@JsonProperty("Metadata")						private HashMap<String, String> metadata;
	/**
	 * A new segment starts with alignment type 1, text shown and no image, and keeps those
	 * settings until they are set otherwise.
	 */
	@JsonProperty("SegmentImageAlignmentType")		private int segmentImageAlignmentType = 1;
	@JsonProperty("SegmentImageData")				private String segmentImageData;
	@JsonProperty("SegmentImageFileMimeType")		private String segmentImageFileMimeType;
	@JsonProperty("SegmentImageFileName")			private String segmentImageFileName;
	@JsonProperty("SegmentImageFileType")			private String segmentImageFileType;
	@JsonProperty("SegmentText")					private String segmentText;
	@JsonProperty("UseImageInSegment")				private boolean useImageInSegment;
	@JsonProperty("UseTextInSegment")				private boolean useTextInSegment = true;
	@JsonProperty("Value")							private String value;

	public Segment() {
		super();
	}

	public HashMap<String, String> getMetadata() {
		return metadata;
	}
	public int getSegmentImageAlignmentType() {
		return segmentImageAlignmentType;
	}
	public String getSegmentImageData() {
		return segmentImageData;
	}
	public String getSegmentImageFileMimeType() {
		return segmentImageFileMimeType;
	}
	public String getSegmentImageFileName() {
		return segmentImageFileName;
	}
	public String getSegmentImageFileType() {
		return segmentImageFileType;
	}
	public String getSegmentText() {
		return segmentText;
	}
	public String getValue() {
		return value;
	}

	public boolean isDefaultSegment() {
		return isDefaultSegment;
	}

	public boolean isUseImageInSegment() {
		return useImageInSegment;
	}

	public boolean isUseTextInSegment() {
		return useTextInSegment;
	}

	/**
	 * The field keeps its is prefix, but the accessors are isDefaultSegment and setDefaultSegment;
	 * the JSON key comes from the field's annotation.
	 */
	public void setDefaultSegment(boolean defaultSegment) {
		isDefaultSegment = defaultSegment;
	}

	public void setMetadata(HashMap<String, String> metadata) {
		this.metadata = metadata;
	}

	public void setSegmentImageAlignmentType(int segmentImageAlignmentType) {
		this.segmentImageAlignmentType = segmentImageAlignmentType;
	}

	public void setSegmentImageData(String segmentImageData) {
		this.segmentImageData = segmentImageData;
	}

	public void setSegmentImageFileMimeType(String segmentImageFileMimeType) {
		this.segmentImageFileMimeType = segmentImageFileMimeType;
	}

	public void setSegmentImageFileName(String segmentImageFileName) {
		this.segmentImageFileName = segmentImageFileName;
	}

	public void setSegmentImageFileType(String segmentImageFileType) {
		this.segmentImageFileType = segmentImageFileType;
	}

	public void setSegmentText(String segmentText) {
		this.segmentText = segmentText;
	}

	public void setUseImageInSegment(boolean useImageInSegment) {
		this.useImageInSegment = useImageInSegment;
	}

	public void setUseTextInSegment(boolean useTextInSegment) {
		this.useTextInSegment = useTextInSegment;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
