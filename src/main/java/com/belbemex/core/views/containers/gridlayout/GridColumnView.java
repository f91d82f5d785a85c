package com.belbemex.core.views.containers.gridlayout;

import android.content.Context;

/**
 * Focusable column view of the grid.
 */
public class GridColumnView extends GridFrameView {

    public GridColumnView(Context context) {
        super(context);
        // Focusable in touch mode as well, so a tap can give the column focus.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }
}
