// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band;

/** States of a band client's connection to its band. */
public enum ConnectionState {
    BOUND, BINDING, UNBOUND, UNBINDING, CONNECTED, DISPOSED, INVALID_SDK_VERSION
}
