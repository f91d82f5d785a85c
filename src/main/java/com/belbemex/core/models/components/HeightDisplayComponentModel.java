/*
 * Label model with one extra integer conversion-type code, bound from the ConversionType key. It
 * stays 0 when no value is set.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.ComponentData;

public class HeightDisplayComponentModel extends LabelModel {

	@JsonProperty("ConversionType") private int conversionType;

	public HeightDisplayComponentModel() {
	}

	public int getConversionType() {
		return conversionType;
	}

	public void setConversionType(int conversionType) {
		this.conversionType = conversionType;
	}

	protected HeightDisplayComponentModel(ComponentData dataObj) {
		super(dataObj);
	}
}
