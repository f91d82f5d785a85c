/*
 * Extends CheckboxListComponentModel with one selectedValue string, bound to the SelectedValue
 * JSON key and accessed through a plain getter and setter.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.ComponentData;

public class RadioButtonModel extends CheckboxListComponentModel
{
	@JsonProperty("SelectedValue")						private String selectedValue;

	public RadioButtonModel() {
		super();
	}
	protected RadioButtonModel(ComponentData model) {
		super(model);
	}

	public String getSelectedValue() {
		return selectedValue;
	}

	public void setSelectedValue(String selectedValue) {
		this.selectedValue = selectedValue;
	}
}
