// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band;

/** The band's hardware version does not support the operation. */
public class InvalidBandVersionException extends BandException {
    public InvalidBandVersionException(String message) {
        super(message);
    }
}
