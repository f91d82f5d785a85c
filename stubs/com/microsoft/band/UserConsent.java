// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band;

/** The user's answer to a consent request. */
public enum UserConsent {
    GRANTED, DECLINED, UNSPECIFIED
}
