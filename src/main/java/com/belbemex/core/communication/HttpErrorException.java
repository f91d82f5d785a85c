/*
 * A NetworkException for a non-success HTTP status that keeps the raw response body, for example
 * giving the message "Network error 404: <body>".
 */
package com.belbemex.core.communication;

public class HttpErrorException extends NetworkException {

    private final int statusCode ;
    private final String responseBody;


    public HttpErrorException(int responseCode, String errorMessage) {
        super(responseCode, errorMessage, null);
        this.statusCode = responseCode;
        this.responseBody = errorMessage;
    }


    @Override
    public int getErrorCode() {
        return statusCode ;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
