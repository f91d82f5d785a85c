package com.belbemex.core.views.containers.gridlayout;

import android.content.Context;

/**
 * Footer view of a grid.
 */
public class GridFooterView extends GridLinearView {

    /**
     * A separate type only; all behaviour comes from GridLinearView.
     */
    public GridFooterView(Context context) {
        super(context);
    }
}
