/*
 * The base network error: it carries a numeric code and an optional cause. noNetworkException is
 * one shared instance with code 1001.
 */
package com.belbemex.core.communication;

import java.util.Locale;

public class NetworkException extends CommsException {

    public static final NetworkException noNetworkException = new NetworkException(1001,"No network connection", null);
    private  final int errorCode ;
    private final Exception cause;

    public NetworkException(int errorCode, String errorMessage, Exception cause) {
        super(formatMessage(errorCode, errorMessage), cause);
        this.errorCode = errorCode;
        this.cause = cause;
    }

    /**
     * Codes of zero or below leave out the number, so (0, "x") gives "Network error: x" and (1001,
     * "x") gives "Network error 1001: x".
     */
    private static String formatMessage(int errorCode , String errorMessage ) {
        return (errorCode > 0)
                ? String.format(Locale.UK, "Network error %d: %s", errorCode, errorMessage)
                : String.format(Locale.UK, "Network error: %s", errorMessage);
    }


    @Override
    public Exception getCause() {
        return cause;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * The cause's message is appended directly with no separator after the formatted text.
     */
    @Override
    public String getMessage() {
        if(cause != null){
            return super.getMessage() + cause.getMessage();
        }
        return super.getMessage();
    }
}
