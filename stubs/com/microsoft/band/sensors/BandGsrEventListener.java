// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band.sensors;

import java.util.EventListener;

/** Hears each skin-resistance reading the band reports. */
public interface BandGsrEventListener extends EventListener {
    void onBandGsrChanged(BandGsrEvent event);
}
