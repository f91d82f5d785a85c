// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band;

/** Hears each change of a client's connection state. */
public interface BandConnectionCallback {
    void onStateChanged(ConnectionState state);
}
