/*
 * Read-only form text box: it takes the editable-view contract, but setEditable always passes
 * false to the base text box whatever the argument.
 */
package com.belbemex.core.views.components;

import android.content.Context;
import android.util.AttributeSet;

import com.belbemex.core.views.text.UIBaseTextBox;

import unnamed.EditableFormComponent;

public class UILabel extends UIBaseTextBox implements EditableFormComponent.EditableView {
	public UILabel(Context context) {
        super(context);
    }

    public UILabel(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }

	@Override
	public void setEditable(boolean editable) {
		super.setEditable(false);
	}
}
