/*
 * Component model holding one integer function code; its init runs the base setup, then sets the
 * inherited height and width to 50, and it offers only a protected constructor from existing
 * ComponentData.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.ComponentData;

public class MultiFunctionButtonModel extends ComponentData
{
	public int getFunction()
	{
		return this.function;
	}

	@Override
	protected void init() {
		super.init();

		this.height = 50;
		this.width = 50;
	}

	public void setFunction(int value)
	{
		this.function = value;
	}

	protected MultiFunctionButtonModel(ComponentData data){
		super(data);
	}

	@JsonProperty("Function")
	private int function;
}
