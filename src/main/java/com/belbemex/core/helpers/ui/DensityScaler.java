package com.belbemex.core.helpers.ui;

/**
 * Support class for converting DP/SP units to actual pixel sizes and vice versa.
 */

public final class DensityScaler {
    /**
     * Stays 0 until init() runs; pxToDp divides by it.
     */
    private static float scale;
    private static boolean initialized;
    public static int pxToDp(int px) {
        int dp = 0;
        // Zero or negative px gives 0.
        if (px > 0) dp = Math.round( px * 1.0f / scale );
        return dp;
    }

    public static int dpToPx(int dp) {
        int px = 0;
        // At scale 0.75, 2dp becomes round(1.5) = 2px. Zero or negative dp gives 0.
        if (dp > 1) px = Math.round( dp * 1.0f * scale );
        else if(dp == 1) px = 1; //do not allow for 1dp to become 0px (e.g. due to rounding on low density)
        return px;
    }

    /**
     * Only the first call sets the scale; later calls are ignored.
     */
    public static void init(float scale) {
        if(!initialized) {
            DensityScaler.scale = scale;
            DensityScaler.initialized = true;
        }
    }
}
