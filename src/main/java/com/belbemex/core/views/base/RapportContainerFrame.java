/*
 * Frame container that runs each child through LayoutParamsConverter.applyFrameParams when it is
 * added and again whenever it is read back through getChildAt, and that resizes some
 * UITruncatableEditText children after they are added. Drawing takes the normal path until one
 * call throws. From then on each frame is drawn on a separate thread with a larger stack while the
 * caller waits. Runnables posted while the view is detached are held in a queue and handed to the
 * view's own post once it attaches, with the flag and queue guarded by the queue's lock.
 */
package com.belbemex.core.views.base;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belbemex.core.helpers.ui.LayoutParamsConverter;
import com.belbemex.core.views.text.UITruncatableEditText;

import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressWarnings({"unused"})
public class RapportContainerFrame extends FrameLayout {
    // Runnables posted while detached, flushed once the view is attached
    private ConcurrentLinkedQueue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();
    // Read and written under the pendingRunnables lock in post and onAttachedToWindow, and cleared
    // on detach so that later posts are queued again.
    private boolean attached;
    // Set by the first draw that throws and never cleared, so every later draw uses the worker
    // thread.
    private boolean drawFailed;

    public RapportContainerFrame(Context context) {
        super(context);
    }

    public RapportContainerFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RapportContainerFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // Params are normalised before the child is added, and each addView overload repeats the
        // same three steps.
        LayoutParamsConverter.applyFrameParams(child);
        super.addView(child, params);

        adjustEditTextHeight(child);
    }

    @Override
    public void addView(View child) {
        LayoutParamsConverter.applyFrameParams(child);
        super.addView(child);

        adjustEditTextHeight(child);
    }

    @Override
    public void addView(View child, int width, int height) {
        LayoutParamsConverter.applyFrameParams(child);
        super.addView(child, width, height);

        adjustEditTextHeight(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        LayoutParamsConverter.applyFrameParams(child);
        super.addView(child, index, params);

        adjustEditTextHeight(child);
    }

    @Override
    public void addView(View child, int index) {
        LayoutParamsConverter.applyFrameParams(child);
        super.addView(child, index);

        adjustEditTextHeight(child);
    }

    // Only a UITruncatableEditText whose length() is exactly 4 is resized, and its height becomes
    // the first-baseline-to-top distance plus 10, so 30 gives 40. The params are cast to
    // FrameLayout.LayoutParams, so the add must have attached params of that type.
    private void adjustEditTextHeight(View child) {
        if (child instanceof UITruncatableEditText) {
            UITruncatableEditText editText = (UITruncatableEditText) child;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();

            if (editText.length() == 4) {
                layoutParams.height = editText.getFirstBaselineToTopHeight() + 10;
                child.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawFailed) {
            drawOnLargeStack(canvas);
        }
        else {
            try {
                super.draw(canvas);
            }
            catch (Throwable t) {
                // The flag is set before the retry so that later frames skip the normal stack
                // entirely.
                drawFailed = true;
                drawOnLargeStack(canvas);
            }
        }
    }

    @Override
    public View getChildAt(int index) {
        View child = super.getChildAt(index);
        // Each read re-applies the converter, so code that fetches children by index, such as a
        // sort comparator, sees normalised params.
        LayoutParamsConverter.applyFrameParams(child);
        return child;
    }

    // Draws on a separate thread with a larger stack and waits for it to finish
    public void drawOnLargeStack(Canvas canvas) {
        // The worker joins the main thread's thread group and asks for a stack of 2,000,000 bytes.
        // join blocks the caller until drawing ends, and an interrupt only prints the trace.
        Thread thread = new Thread(getContext().getMainLooper().getThread().getThreadGroup(), () -> drawWithRetry(canvas), "stack-draw", 2_000_000);
        thread.start();
        try {
            thread.join();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // A failure on the worker is followed by one more attempt on the same thread, while the
    // frame's canvas is still current. drawSafely only prints whatever fails after that.
    private void drawWithRetry(Canvas canvas) {
        try {
            super.draw(canvas);
        }
        catch (Throwable t) {
            drawSafely(canvas);
        }
    }

    private void drawSafely(Canvas canvas) {
        try {
            super.draw(canvas);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The flag is set and the queue flushed under the queue's lock, so a concurrent post is
        // either flushed here or goes straight to the view's queue afterwards. Queued runnables
        // are forwarded in the order they were posted.
        synchronized (pendingRunnables) {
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
    public boolean post(Runnable action) {
        synchronized (pendingRunnables) {
            if (attached) {
                return super.post(action);
            }
            else {
                pendingRunnables.offer(action);
                return true;
            }
        }
    }
}
