/*
 * Label model extended with one optional source-type code, held as an Integer so that an absent
 * value stays null rather than zero.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.ComponentData;

public class DurationModel extends LabelModel {

	@JsonProperty("SourceType") private Integer sourceType;

	public DurationModel() {
	}

	public Integer getSourceType() {
		return sourceType;
	}

	public void setSourceType(Integer sourceType) {
		this.sourceType = sourceType;
	}

	protected DurationModel(ComponentData dataObj) {
		super(dataObj);
	}
}
