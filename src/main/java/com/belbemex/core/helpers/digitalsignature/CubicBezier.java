/*
 * Holds a cubic Bézier curve's four control points and estimates its length. setPoints must fill
 * all four before approximateLength, which evaluates bezierCoordinate for x and y at eleven evenly
 * spaced parameters.
 */
package com.belbemex.core.helpers.digitalsignature;

public class CubicBezier {
    private static final int STEPS = 10;
    public TimedPoint startPoint;
    public TimedPoint controlPoint1;
    public TimedPoint controlPoint2;
    public TimedPoint endPoint;


    /**
     * Sums ten straight chords between sampled points, which never exceeds the true curve length;
     * for start (0,0), controls (10,0) and (20,0) and end (30,0), each chord is 3 and the result
     * is 30.
     */
    public float approximateLength() {
        float length = 0;
        double prevBx = 0;
        double prevBy = 0;
        for (int iStep = 0; iStep <= STEPS; iStep++) {
            float u = ((float) iStep) / STEPS;

            double bx = bezierCoordinate(u, startPoint.x, controlPoint1.x, controlPoint2.x, endPoint.x);
            double by = bezierCoordinate(u, startPoint.y, controlPoint1.y, controlPoint2.y, endPoint.y);

            if (iStep > 0) {
                double xDiff = bx - prevBx;
                double yDiff = by - prevBy;

                length += Math.sqrt(xDiff * xDiff + yDiff * yDiff);
            }
            prevBx = bx;
            prevBy = by;
        }
        return length;
    }

    public CubicBezier setPoints(TimedPoint startPoint, TimedPoint controlPoint1, TimedPoint controlPoint2, TimedPoint endPoint) {
        this.startPoint = startPoint;
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
        this.endPoint = endPoint;
        return this;
    }

    /**
     * Cubic Bernstein form: u=0 gives p0 and u=1 gives p3.
     */
    public double bezierCoordinate(float u, float p0, float p1, float p2, float p3) {
        return p0 * (1.0 - u) * (1.0 - u) * (1.0 - u) +
                3.0 * p1 * (1.0 - u) * (1.0 - u) * u +
                3.0 * p2 * (1.0 - u) * u * u +
                p3 * u * u * u;
    }
}
