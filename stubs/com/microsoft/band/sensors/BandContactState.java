// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band.sensors;

/** Whether the band is on the wrist. */
public enum BandContactState {
    UNKNOWN, NOT_WORN, WORN
}
