/*
 * Builds on the multi-line text box. After the parent constructor runs, it reads its own
 * textLength attribute, 50 when absent, and then overwrites the inherited label.
 */
package com.belbemex.core.views.components;


import com.belbemex.core.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;


public class UISingleLineTextBox extends UIMultiLineTextBox
{
    public UISingleLineTextBox(Context context)
    {
        this(context, null);
    }

    public UISingleLineTextBox(Context context, AttributeSet attrs)
    {
        super(context, attrs);


        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UISingleLineTextBox, 0, 0);

        try
        {
            textLength = typedArray.getInt(R.styleable.UISingleLineTextBox_textLength, 50);
        }
        finally
        {
            typedArray.recycle();
        }

        label = "TextBox - Single Line";
    }
}
