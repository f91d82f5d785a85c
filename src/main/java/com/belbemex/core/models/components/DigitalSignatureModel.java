/*
 * Editable component that adds no settings of its own and returns null for its value property
 * names.
 */
package com.belbemex.core.models.components;

import com.belbemex.core.models.base.ComponentData;

import java.util.Set;

public class DigitalSignatureModel extends EditableComponentModel {

	@Override
	public Set<String> getValuePropertyNames() {
		return null;
	}

	protected DigitalSignatureModel(ComponentData dataObj) {
		super(dataObj);
	}
}
