// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band.sensors;

import java.util.EventListener;

/** Hears each change of wrist contact the band reports. */
public interface BandContactEventListener extends EventListener {
    void onBandContactChanged(BandContactEvent event);
}
