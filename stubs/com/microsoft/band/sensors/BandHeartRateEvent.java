// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band.sensors;

/** Heart rate in beats per minute, with the quality of the lock. */
public class BandHeartRateEvent extends BandSensorEvent {
    private final int heartRate;
    private final HeartRateQuality quality;

    public BandHeartRateEvent(long timestamp, int heartRate, HeartRateQuality quality) {
        super(timestamp);
        this.heartRate = heartRate;
        this.quality = quality;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public HeartRateQuality getQuality() {
        return quality;
    }
}
