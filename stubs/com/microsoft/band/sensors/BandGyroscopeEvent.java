// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band.sensors;

/** Acceleration plus angular velocity (degrees per second) along the band's three axes. */
public class BandGyroscopeEvent extends BandAccelerometerEvent {
    private final float angularVelocityX;
    private final float angularVelocityY;
    private final float angularVelocityZ;

    public BandGyroscopeEvent(long timestamp, float accelerationX, float accelerationY, float accelerationZ,
                              float angularVelocityX, float angularVelocityY, float angularVelocityZ) {
        super(timestamp, accelerationX, accelerationY, accelerationZ);
        this.angularVelocityX = angularVelocityX;
        this.angularVelocityY = angularVelocityY;
        this.angularVelocityZ = angularVelocityZ;
    }

    public float getAngularVelocityX() {
        return angularVelocityX;
    }

    public float getAngularVelocityY() {
        return angularVelocityY;
    }

    public float getAngularVelocityZ() {
        return angularVelocityZ;
    }
}
