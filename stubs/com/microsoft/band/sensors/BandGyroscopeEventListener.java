// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band.sensors;

import java.util.EventListener;

/** Hears each gyroscope sample the band reports. */
public interface BandGyroscopeEventListener extends EventListener {
    void onBandGyroscopeChanged(BandGyroscopeEvent event);
}
