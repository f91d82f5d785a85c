/*
 * AsyncTask base that records each instance in a static set and, when given a LifecycleOwner,
 * observes it and cancels itself on ON_DESTROY. doInBackground wraps doInBackgroundImpl and turns
 * any exception into a cancellation whose exception reaches onCancelled(Exception). onPostExecute
 * and onCancelled(Exception) remove the task from the set and detach the observer. stopAllTask
 * cancels every recorded task.
 */
package com.belbemex.core.helpers.threading;

import android.os.AsyncTask;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.belbemex.core.helpers.LogUtil;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Abstract class for an AsyncTask that is cancelled when its associated LifecycleOwner is destroyed
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> implements LifecycleObserver {
    /**
     * Weak references let recorded tasks be garbage collected, and the concurrent set lets
     * stopAllTask remove entries while iterating without ConcurrentModificationException.
     */
    private static Set<WeakReference<BaseAsyncTask>> runningTask =
            Collections.newSetFromMap(new ConcurrentHashMap<WeakReference<BaseAsyncTask>, Boolean>());

    /**
     * The same reference object is added and removed, because WeakReference uses identity equality
     * and a fresh one would never match.
     */
    private final WeakReference<BaseAsyncTask> ref = new WeakReference<>(this);
    private Exception backgroundException;
    private WeakReference<LifecycleOwner> lifecycleOwnerRef;

    /**
     * Bound to ON_DESTROY despite its name; cancel(true) interrupts the worker thread.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onStop() {
        cancel(true);
        if (lifecycleOwnerRef != null) {
            LifecycleOwner ownerRef = lifecycleOwnerRef.get();
            if (ownerRef != null) {
                ownerRef.getLifecycle().removeObserver(this);
            }
        }
    }

    protected BaseAsyncTask(LifecycleOwner lifecycleOwner) {
        // Recorded at construction, so a task that is never executed stays in the set until
        // stopAllTask runs.
        runningTask.add(ref);
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().addObserver(this);
            lifecycleOwnerRef = new WeakReference<>(lifecycleOwner);
        }
    }

    /**
     * Stops all running tasks
     */
    public static void stopAllTask() {
        int i = 0;
        // Every entry is removed, and the count includes entries whose task was already collected.
        for (WeakReference<BaseAsyncTask> weak : BaseAsyncTask.runningTask) {
            AsyncTask task = weak.get();
            if (task != null) {
                task.cancel(true);
            }
            BaseAsyncTask.runningTask.remove(weak);
            LogUtil.warn(task, "Task stopped");
            i++;
        }

        if (i > 0) {
            LogUtil.warnWithTag(BaseAsyncTask.class.getSimpleName(), "All task stopped: " + i);
        } else {
            LogUtil.debugWithTag(BaseAsyncTask.class.getSimpleName(), "All task stopped: " + i);
        }
    }

    @Override
    protected final Result doInBackground(Params... paramses) {
        try {
            return doInBackgroundImpl(paramses);
        } catch (Exception e) {
            LogUtil.errorWithThrowable(BaseAsyncTask.class, "doInBackground: ", e);
            backgroundException = e;
            cancel(false);
            return null;
        }
    }

    @Override
    protected final void onCancelled() {
        // Forwards the stored exception, which is null when the task was cancelled from outside.
        super.onCancelled();
        onCancelled(backgroundException);
    }

    /**
     * Subclasses that override this must call super to keep set removal and observer cleanup.
     */
    protected void onCancelled(Exception exception) {
        super.onCancelled();
        runningTask.remove(ref);
        detachFromLifecycle();
        String name = getClass().getSimpleName();

        LogUtil.debug(BaseAsyncTask.class, "onCancelled: " + name);
    }

    @Override
    protected void onPostExecute(Result object) {
        super.onPostExecute(object);
        runningTask.remove(ref);
        detachFromLifecycle();
        String name = getClass().getSimpleName();
        LogUtil.debug(BaseAsyncTask.class, "onPostExecute: " + name);
    }

    private void detachFromLifecycle() {
        if (lifecycleOwnerRef != null) {
            LifecycleOwner owner = lifecycleOwnerRef.get();
            if (owner != null) {
                owner.getLifecycle().removeObserver(this);
            }
        }
    }

    /**
     * Any exception thrown here, checked or not, is caught by doInBackground.
     */
    protected abstract Result doInBackgroundImpl(Params... paramses) throws FileNotFoundException;
}
