// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band;

/** Receives the result of a pending band operation, or the error that ended it. */
public interface BandResultCallback<T> {
    void onResult(T result, Throwable error);
}
