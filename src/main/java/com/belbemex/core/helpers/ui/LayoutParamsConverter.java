package com.belbemex.core.helpers.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * As some layouts share common attributes, but not inherit each other,
 * they cannot be easily properly interchanged by setLayoutParams (e.g., only sizes are transferred)
 *
 * Providing api to convert types for such cases
 */

public abstract class LayoutParamsConverter {

    /** Create LayoutParams for FrameLayout based on source Layout;
     * null is returned if no conversion is possible
    */
    public static FrameLayout.LayoutParams toFrameParams(ViewGroup.LayoutParams sourceParams) {
        if (sourceParams == null)
            return null;
        Class cls = sourceParams.getClass();
        // This is an exact class match, so subclasses of RelativeLayout.LayoutParams are not
        // converted and give null.
        if (cls == RelativeLayout.LayoutParams.class) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)sourceParams;
            FrameLayout.LayoutParams frame =
                new FrameLayout.LayoutParams(sourceParams.width, sourceParams.height);
            // position only
            frame.topMargin = rlp.topMargin;
            frame.leftMargin = rlp.leftMargin;
            // Only the top and left margins carry over. Relative rules and the right and bottom
            // margins are dropped.
            frame.gravity = Gravity.TOP;
            return frame;
        }

        return null;
    }

    public static void applyFrameParams(View view) {
        // When no conversion exists, the view's current params are left as they are.
        FrameLayout.LayoutParams params = toFrameParams(view.getLayoutParams());
        if (params != null)
            view.setLayoutParams(params);
    }
}
