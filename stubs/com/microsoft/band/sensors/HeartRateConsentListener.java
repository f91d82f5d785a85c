// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band.sensors;

/** Hears the user's answer to the heart-rate consent request. */
public interface HeartRateConsentListener {
    void userAccepted(boolean consentGiven);
}
