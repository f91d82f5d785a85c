/*
 * Extends the multi-select list with interaction always on; its flag feeds the helper's
 * dismiss-on-tap setting.
 */
package com.belbemex.core.views.components;

import android.content.Context;

public class UISingleSelectListComponent extends UIMultiSelectListComponent
{
    public UISingleSelectListComponent(Context context)
    {
        super(context);
    }

    public void setAllowMultiSelectSingleOptions(boolean multiSelect)
    {
        optionsHelper.setDismissOnTap(multiSelect);
    }

    @Override
    public boolean isInteractionEnabled()
    {
        return true;
    }
}
