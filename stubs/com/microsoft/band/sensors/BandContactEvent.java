// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band.sensors;

/** A change of the band's contact with the wrist. */
public class BandContactEvent extends BandSensorEvent {
    private final BandContactState contactState;

    public BandContactEvent(long timestamp, BandContactState contactState) {
        super(timestamp);
        this.contactState = contactState;
    }

    public BandContactState getContactState() {
        return contactState;
    }
}
