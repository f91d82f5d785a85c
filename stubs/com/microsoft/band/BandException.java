// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band;

/** Failure of a band operation. */
public class BandException extends Exception {
    public BandException(String message) {
        super(message);
    }
}
