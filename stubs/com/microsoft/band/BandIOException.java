// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band;

/** Failure to reach the band, e.g. when the client is not connected. */
public class BandIOException extends BandException {
    public BandIOException(String message) {
        super(message);
    }
}
