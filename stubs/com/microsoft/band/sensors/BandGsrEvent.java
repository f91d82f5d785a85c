// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band.sensors;

/** Galvanic skin resistance in kilohms. */
public class BandGsrEvent extends BandSensorEvent {
    private final int resistance;

    public BandGsrEvent(long timestamp, int resistance) {
        super(timestamp);
        this.resistance = resistance;
    }

    public int getResistance() {
        return resistance;
    }
}
