// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band.sensors;

/** Whether the heart-rate reading has locked on. */
public enum HeartRateQuality {
    ACQUIRING, LOCKED
}
