/*
 * Adds nothing to UIBaseTextBox; its one constructor just passes the context up.
 */
package com.belbemex.core.views.components;

import android.content.Context;

import com.belbemex.core.views.text.UIBaseTextBox;

public class UIWeightDisplayComponent extends UIBaseTextBox
{
    public UIWeightDisplayComponent(Context context)
    {
        super(context);
    }
}
