// Stand-in for the Microsoft Band SDK (com.microsoft.band), a device SDK that is not served.
package com.microsoft.band;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Result of an operation on the band. The operation runs once on its own thread; await blocks for
 * it, and a registered callback hears it when it ends.
 */
public class BandPendingResult<T> {
    private final CountDownLatch done = new CountDownLatch(1);
    private T result;
    private Throwable error;

    BandPendingResult(final Callable<T> operation) {
        Thread thread = new Thread("BandPendingResult") {
            @Override
            public void run() {
                try {
                    result = operation.call();
                } catch (Throwable e) {
                    error = e;
                }
                done.countDown();
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    public T await() throws InterruptedException, BandException {
        done.await();
        return get();
    }

    public T await(long timeout, TimeUnit unit) throws InterruptedException, BandException, TimeoutException {
        if (!done.await(timeout, unit)) {
            throw new TimeoutException("band operation timed out");
        }
        return get();
    }

    public void registerResultCallback(final BandResultCallback<T> callback) {
        new Thread("BandResultCallback") {
            @Override
            public void run() {
                try {
                    done.await();
                } catch (InterruptedException e) {
                    return;
                }
                callback.onResult(result, error);
            }
        }.start();
    }

    private T get() throws BandException {
        if (error instanceof BandException) {
            throw (BandException) error;
        }
        if (error != null) {
            throw new BandException(error.getMessage());
        }
        return result;
    }
}
