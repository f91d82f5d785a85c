package com.belbemex.core.helpers.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen measurements for layouts that size themselves to the display.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * The width (x) and height (y) of the display in pixels, in the current orientation.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
