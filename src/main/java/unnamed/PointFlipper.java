/*
 * Swaps points 0 and 2 of a result-point array in place when built with mirror set; null arrays
 * and arrays shorter than 3 are left unchanged.
 */
package unnamed;

import com.google.zxing.ResultPoint;

public final class PointFlipper {
    private final boolean mirror;

    PointFlipper(boolean mirror) {
        this.mirror = mirror;
    }

    public void flipPoints(ResultPoint[] points) {
        if (this.mirror && points != null && points.length >= 3) {
            ResultPoint first = points[0];
            points[0] = points[2];
            points[2] = first;
        }
    }
}
