package com.belbemex.core.communication;

/**
 * Unchecked, so it passes through call() undeclared. ApiCallErrorHandler reports it with code 0.
 */
public class CommsException extends RuntimeException {

    public CommsException(String detailMessage) {
        super(detailMessage);
    }

    public CommsException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
