// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band.sensors;

import com.microsoft.band.InvalidBandVersionException;

/** Calories burned since the band was reset, and today. */
public class BandCaloriesEvent extends BandSensorEvent {
    private final long calories;
    private final long caloriesToday;

    public BandCaloriesEvent(long timestamp, long calories, long caloriesToday) {
        super(timestamp);
        this.calories = calories;
        this.caloriesToday = caloriesToday;
    }

    public long getCalories() {
        return calories;
    }

    /** Only bands of the second version count today's calories. */
    public long getCaloriesToday() throws InvalidBandVersionException {
        if (caloriesToday < 0) {
            throw new InvalidBandVersionException("today's calories need a newer band");
        }
        return caloriesToday;
    }
}
