// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band.sensors;

/** Acceleration along the band's three axes, in g. */
public class BandAccelerometerEvent extends BandSensorEvent {
    private final float accelerationX;
    private final float accelerationY;
    private final float accelerationZ;

    public BandAccelerometerEvent(long timestamp, float accelerationX, float accelerationY, float accelerationZ) {
        super(timestamp);
        this.accelerationX = accelerationX;
        this.accelerationY = accelerationY;
        this.accelerationZ = accelerationZ;
    }

    public float getAccelerationX() {
        return accelerationX;
    }

    public float getAccelerationY() {
        return accelerationY;
    }

    public float getAccelerationZ() {
        return accelerationZ;
    }
}
