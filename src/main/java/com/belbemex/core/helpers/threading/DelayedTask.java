/*
 * Runs a callback after a fixed delay: schedule builds the task and starts it, doInBackground
 * sleeps on a worker thread, and onPostExecute then runs the callback on the UI thread.
 */
package com.belbemex.core.helpers.threading;

import android.os.AsyncTask;

import com.belbemex.core.helpers.LogUtil;

import java.util.concurrent.CountDownLatch;

public final class DelayedTask extends AsyncTask<Void, Void, Void> {
    private final Runnable completion;
    private final Long delayMillis;
    private final CountDownLatch latch;

    private DelayedTask(long delay, Runnable completion) {
        this.completion = completion;
        delayMillis = delay;
        latch = null;
    }

    /**
     * The returned task is already executing; delay is in milliseconds and completion runs once,
     * after the sleep ends.
     */
    public static DelayedTask schedule(long delay, Runnable completion) {
        DelayedTask result = new DelayedTask(delay, completion);
        result.execute();
        return result;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (delayMillis != null) {
            try {
                // The sleep happens off the UI thread; if it is interrupted, a warning is logged
                // and the callback still runs.
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                LogUtil.warn(this, e.getMessage());
             }
        } else if (latch != null){
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        completion.run();
    }
}
