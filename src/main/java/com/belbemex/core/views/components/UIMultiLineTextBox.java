/*
 * Multi-line text box whose maximum length is enforced by an input length filter. The constructor
 * only records the textLength attribute, defaulting to 200; the filter itself is installed by
 * setTextLength.
 */
package com.belbemex.core.views.components;


import com.belbemex.core.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;

import com.belbemex.core.views.text.UIBaseTextBox;

import unnamed.EditableFormComponent;

public class UIMultiLineTextBox extends UIBaseTextBox implements EditableFormComponent.EditableView {
	protected int textLength;

    public UIMultiLineTextBox(Context context) {
        this(context, null);
    }

    public UIMultiLineTextBox(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UIMultiLineTextBox, 0, 0);

    	try {
    		this.textLength = typedArray.getInt(R.styleable.UIMultiLineTextBox_textLength, 200);
    	} finally {
        	typedArray.recycle();
    	}
    	// Sets the label field inherited from the base text box for this component type.
    	this.label = "TextBox - Multi Line";
    }

	public int getTextLength() {
    	return this.textLength;
    }

    public void setTextLength(Integer integer) {
        // Null is ignored. The new single-filter array replaces every filter already on the view.
        if (integer == null) {
            return;
        }
        this.textLength = integer.intValue();
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.textLength)});
        invalidate();
        requestLayout();
    }
}
