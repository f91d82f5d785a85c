// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band.sensors;

/** Interval between skin-resistance samples. */
public enum GsrSampleRate {
    MS200, MS5000
}
