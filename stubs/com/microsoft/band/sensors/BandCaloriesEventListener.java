// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band.sensors;

import java.util.EventListener;

/** Hears each calorie count the band reports. */
public interface BandCaloriesEventListener extends EventListener {
    void onBandCaloriesChanged(BandCaloriesEvent event);
}
