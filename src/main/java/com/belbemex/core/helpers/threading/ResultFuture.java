/*
 * Future completed by hand: setResult stores a value and opens a one-count latch, and cancel marks
 * it cancelled and opens the latch. get blocks on the latch, then returns the stored result, which
 * is null if only cancel ran.
 */
package com.belbemex.core.helpers.threading;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/*
 * Output future
 */

public class ResultFuture<T> implements Future<T> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private T result;
    private ResultListener<T> listener;
    private boolean cancelled;

    public synchronized void setResult(T result) {
        this.result = result;
        // The result is written before countDown, and the latch's happens-before edge makes it
        // visible to get without locking.
        latch.countDown();
        if (listener != null) {
            listener.onResult(result);
        }
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        latch.countDown();
        if (listener != null) {
            listener.onResult(null);
        }

        // Returns true even when the future has already completed.
        return true;
    }

    @Override
    public T get() throws InterruptedException {
        latch.await();
        return result;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        return latch.getCount() == 0;
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        // await returns false when the timeout expires first, which becomes a TimeoutException.
        if (!latch.await(timeout, unit)) {
            throw new TimeoutException();
        }
        return result;
    }
}
