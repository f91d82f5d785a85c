/*
 * Empty view that fulfils the editable-view contract; setEditable ignores its argument, so
 * switching editability changes nothing here.
 */
package com.belbemex.core.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import unnamed.EditableFormComponent;

public class UIHidden extends View implements EditableFormComponent.EditableView {
    public UIHidden(Context context) {
        super(context);
    }

    public UIHidden(Context context, AttributeSet attr) {
        super(context, attr);
    }
    @Override
    public void setEditable(boolean editable) {

    }
}
