/*
 * Linear container that holds runnables posted while it is detached and forwards them in order to
 * the view's own post once it attaches. It also implements Checkable but is always unchecked.
 */
package com.belbemex.core.views.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressWarnings({"unused"})
public class RapportContainerLinear extends LinearLayout implements Checkable {
    // Runnables posted while detached, flushed once the view is attached
    private ConcurrentLinkedQueue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();
    private volatile boolean attached;

    public RapportContainerLinear(Context context) {
        super(context);
    }

    public RapportContainerLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RapportContainerLinear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Same lock as the synchronized post, so a post that races attachment is either flushed
        // here or posted directly afterwards.
        synchronized (this) {
            attached = true;
            while (true) {
                Runnable runnable = pendingRunnables.poll();
                if (runnable == null) {
                    break;
                }
                super.post(runnable);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    public synchronized boolean post(Runnable action) {
        if (attached) {
            return super.post(action);
        }
        else {
            pendingRunnables.offer(action);
            // A queued post reports success even though nothing runs until the view attaches.
            return true;
        }
    }

    @Override
    public boolean isChecked() {
        // setChecked and toggle do nothing, so this is always false.
        return false;
    }

    @Override
    public void setChecked(boolean checked) {
    }

    @Override
    public void toggle() {
    }
}
