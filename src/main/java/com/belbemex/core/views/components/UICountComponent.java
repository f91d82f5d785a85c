/*
 * Label that adds nothing to UILabel except a constructor taking only a context.
 */
package com.belbemex.core.views.components;

import android.content.Context;

public class UICountComponent extends UILabel {
    public UICountComponent(Context context) {
        super(context);
    }
}
