/*
 * Adds nothing to MultiLineTextBoxModel, so it shares that class's JSON keys, parsing setters,
 * TextValue value property and init default.
 */
package com.belbemex.core.models.components;

import com.belbemex.core.models.base.ComponentData;

public class SingleLineTextBoxModel extends MultiLineTextBoxModel
{
	public SingleLineTextBoxModel() {
		super();
	}
	protected SingleLineTextBoxModel(ComponentData model) {
		super(model);
	}
}
