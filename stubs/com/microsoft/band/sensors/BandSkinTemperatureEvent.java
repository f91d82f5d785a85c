// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band.sensors;

/** Skin temperature in degrees Celsius. */
public class BandSkinTemperatureEvent extends BandSensorEvent {
    private final float temperature;

    public BandSkinTemperatureEvent(long timestamp, float temperature) {
        super(timestamp);
        this.temperature = temperature;
    }

    public float getTemperature() {
        return temperature;
    }
}
