/*
 * Pairs two timed points as a straight piece; setEndpoints assigns both and returns this for
 * chaining.
 */
package com.belbemex.core.helpers.digitalsignature;

public class Segment {
    public TimedPoint startPoint;
    public TimedPoint endPoint;

    public Segment setEndpoints(TimedPoint startPoint, TimedPoint endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        return this;
    }
}
