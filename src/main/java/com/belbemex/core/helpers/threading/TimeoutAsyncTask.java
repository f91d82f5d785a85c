package com.belbemex.core.helpers.threading;

import android.os.Handler;

import androidx.lifecycle.LifecycleOwner;

import com.belbemex.core.configuration.CoreApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppPreferences;

/**
 * BaseAsyncTask that reads an API timeout at construction and, before executing, starts a sleeper
 * on a shared pool. If the task is not FINISHED when the sleeper wakes, the main thread reports a
 * timeout through onTaskFinished and cancels the task. A finished flag keeps the later
 * cancellation callbacks from reporting again. Nothing in this class calls onTaskFinished on
 * normal completion.
 */
public abstract class TimeoutAsyncTask<Params, Progress, Result> extends BaseAsyncTask<Params, Progress, Result> {

    /**
     * Read once, so later preference changes do not affect this instance; zero or less disables
     * the timer.
     */
    private long timeoutMillis;
    /**
     * Shared by all instances; each timed task keeps one thread sleeping for the full timeout,
     * even if it finishes early.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();
    private Boolean timedOut = false;
    private boolean finished = false;

    protected TimeoutAsyncTask(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
        // Read the current timeout value
        timeoutMillis = new AppPreferences(CoreApplication.getAppContext()).getApiTimeout();
    }

    /**
     * Synchronized with the onCancelled overrides so checking and setting finished cannot
     * interleave with them.
     */
    private synchronized void finishTask(boolean cancelled, boolean timedOut, Result result) {
        finished = true;
        onTaskFinished(cancelled, timedOut, result);
    }

    protected void onTaskFinished(boolean cancelled, boolean timedOut, Result result) {

    }

    @Override
    protected final synchronized void onCancelled(Exception exception) {
        super.onCancelled(exception);
        if (!finished) {
            onTaskFinished(true, timedOut, null);
        }
    }

    @Override
    protected final synchronized void onCancelled(Result result) {
        if (!finished) {
            onTaskFinished(true, timedOut, result);
        }
    }

    @Override
    protected void onPreExecute() {
        // A no-argument Handler binds to the current thread's Looper, which is the main thread in
        // onPreExecute, so the timeout callback runs there.
        final Handler handler = new Handler();

        if (timeoutMillis > 0) {
            //wait for the timeout on a background thread
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    //just wait for timeout value
                    try {
                        // Interruption is only logged; the status check still follows.
                        Thread.sleep(timeoutMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    //check if task is still running
                    if (!(getStatus() == Status.FINISHED)) {
                        // Taking the task lock orders the timedOut write before the finish
                        // callbacks read it.
                        synchronized (TimeoutAsyncTask.this) {
                            timedOut = true;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: a 30000 ms timeout with the task still running
                                    // reports (cancelled, true, null) and sets finished before
                                    // cancel(true); the onCancelled call AsyncTask makes
                                    // afterwards sees finished and skips a second report.
                                    finishTask(isCancelled(), true, null);
                                    cancel(true);
                                }
                            });
                        }
                    }
                }
            });
        }
    }
}
