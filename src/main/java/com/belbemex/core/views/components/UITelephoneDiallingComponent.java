package com.belbemex.core.views.components;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The single-line text box of a telephone number field; its controller makes the number a link
 * that offers to dial it.
 */
public class UITelephoneDiallingComponent extends UISingleLineTextBox
{
    public UITelephoneDiallingComponent(Context context)
    {
        this(context, null);
    }

    public UITelephoneDiallingComponent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
