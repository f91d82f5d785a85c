package com.belbemex.core.views.containers.gridlayout;

import android.content.Context;

import com.belbemex.core.views.base.RapportContainerFrame;

/**
 * Frame container used by grid views.
 */
public class GridFrameView extends RapportContainerFrame {

    /**
     * Adds nothing to RapportContainerFrame; the grid frame views extend this type.
     */
    public GridFrameView(Context context) {
        super(context);
    }
}
