// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band.sensors;

import java.util.EventListener;

/** Hears each heart-rate reading the band reports. */
public interface BandHeartRateEventListener extends EventListener {
    void onBandHeartRateChanged(BandHeartRateEvent event);
}
