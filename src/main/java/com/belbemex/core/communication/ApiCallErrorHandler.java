/*
 * Turns an exception raised by an API call into a failure report on the call's ApiControl and, in
 * most cases, rethrows it. An ExecutionException is unwrapped and sorted by its cause: HTTP error,
 * unknown host, JSON mapping, network error or comms error. A TimeoutException gets a fixed
 * message, and anything else takes the generic path at the end. @SneakyThrows lets checked
 * exceptions be rethrown without a throws clause.
 */
package com.belbemex.core.communication;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.belbemex.core.helpers.NetworkHelper;

import java.net.UnknownHostException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import lombok.SneakyThrows;

/**
 * Breaks out the extensive error handling from the call methods
 */
public class ApiCallErrorHandler {

    /**
     * Never returns false. It returns true only when silentOnError lets the error pass, and throws
     * on every other path.
     */
    @SneakyThrows
    protected <Result> boolean handleError(final CommsBroker broker, ApiCall<Result> call, Exception e, boolean silentOnError) {
        ApiControl<Result> apiControl = call.apiControl;

        // Cancellation and interruption are rethrown even when silentOnError is set.
        if(e instanceof CancellationException || e instanceof InterruptedException) {
            apiControl.onFailure(-1, "Call cancelled", e);
            throw e;
        }
        if (e instanceof ExecutionException) {

            Throwable cause = e.getCause();
            // An ExecutionException that has no cause is treated as its own cause, so the checks
            // below still run on it.
            if (cause == null) {
                cause = e;
            }
            call.printAPiError(cause);

           //regular error from async call
            if (cause instanceof HttpErrorException) {
            HttpErrorException error = (HttpErrorException) cause;
            apiControl.onFailure(error.getErrorCode(), error.getResponseBody(), error);
            throw error;
            }
            //Network Issues
            if (cause.getClass() == UnknownHostException.class) {
                // Reports the exception's own message when a network is available, and a fixed
                // message when none is.
                if(NetworkHelper.isNetworkAvailable()) {
                    apiControl.onFailure(0, cause.getMessage(), (Exception) cause);
                } else {
                    apiControl.onFailure(0, "No network connect connection. Please try again", (Exception) cause);
                }
                throw (Exception) cause;
            }

            //JsonMappingException
            if (cause.getClass() == JsonMappingException.class) {
                // The message comes from the wrapping ExecutionException, not from the cause.
                apiControl.onFailure(-1, e.getMessage(), (Exception) cause);
                throw (Exception) cause;
            }
           //known exceptions
            if(cause instanceof NetworkException){
                apiControl.onFailure(((NetworkException) cause).getErrorCode(), cause.getMessage(), (Exception) cause);
                throw (Exception) cause;
            }
            // Checked after NetworkException, so a cause that matches both types is reported with
            // NetworkException's error code.
            if(cause instanceof CommsException){
                apiControl.onFailure(0, cause.getMessage(), (Exception) cause);
                throw (Exception) cause;
            }
        } else if (e instanceof TimeoutException) {
            // A bare TimeoutException is printed even when silentOnError is set, unlike errors on
            // the generic path.
            call.printAPiError(e);
            if(silentOnError) {
                return true;
            } else {
                apiControl.onFailure(0, "Network connection timeout", e);
                throw e;
            }
        }
        // The silent path returns without printing or reporting the error.
        if(silentOnError) {
            // An ExecutionException whose cause matched none of the branches above also ends up
            // here, and its cause has already been printed.
            return true;
        } else {
            call.printAPiError(e);
            apiControl.onFailure(-1, e.getMessage(), e);
            throw e;
        }
    }
}
