/*
 * Adds a SelectedValue string to MultiSelectListComponentModel. The inherited
 * getValuePropertyNames already lists SelectedValue, so no override is needed here.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.ComponentData;

public class SingleSelectListComponentModel extends MultiSelectListComponentModel
{
	@JsonProperty("SelectedValue")				private String selectedValue;

	public SingleSelectListComponentModel() {
		super();
	}
	protected SingleSelectListComponentModel(ComponentData model) {
		super(model);
	}

	public String getSelectedValue() {
		return selectedValue;
	}

	public void setSelectedValue(String selectedValue) {
		this.selectedValue = selectedValue;
	}
}
