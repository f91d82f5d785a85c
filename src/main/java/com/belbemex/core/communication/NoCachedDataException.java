/*
 * Thrown by CachedApiCall when no stored result can be found.
 */
package com.belbemex.core.communication;

public class NoCachedDataException extends CommsException {

    public NoCachedDataException(String detailMessage) {
        super(detailMessage);
    }
}
