/*
 * Shared base for the grid body, footer, recycler body and grid layout views; it only forwards the
 * context upward.
 */
package com.belbemex.core.views.containers.gridlayout;

import android.content.Context;

import com.belbemex.core.views.base.RapportContainerLinear;

/**
 * Linear container used by grid views.
 */
public class GridLinearView extends RapportContainerLinear {

    public GridLinearView(Context context) {
        super(context);
    }
}
