/*
 * Text box that adds no behaviour to UIBaseTextBox and is built from a context alone.
 */
package com.belbemex.core.views.components;

import android.content.Context;

import com.belbemex.core.views.text.UIBaseTextBox;

public class UIHeightDisplayComponent extends UIBaseTextBox {
    public UIHeightDisplayComponent(Context context) {
        super(context);
    }
}
