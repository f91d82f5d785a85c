// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band.sensors;

/** Interval between inertial samples. */
public enum SampleRate {
    MS16, MS32, MS128
}
