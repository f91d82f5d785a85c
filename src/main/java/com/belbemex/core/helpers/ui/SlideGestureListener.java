/*
 * Slides a view sideways on horizontal drags. onScroll opens it on a leftward drag and closes it
 * on a rightward one, and animateSlide moves the view by slideWidth through its FrameLayout
 * margins. Gestures are ignored until setEnabled(true) is called, and also while an animation is
 * running. Subclasses can react through onSlide, which runs before each animation.
 */
package com.belbemex.core.helpers.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlideGestureListener extends GestureDetector.SimpleOnGestureListener {

    private boolean open;
    private final View view;
    private final int slideWidth;
    private boolean enabled;
    private boolean animating;

    /**
     * The listener starts closed and disabled. The view's layout params must be
     * FrameLayout.LayoutParams, or the casts in the animation fail.
     */
    public SlideGestureListener(View view, int slideWidth) {
        open = Boolean.FALSE;
        this.view = view;
        this.slideWidth = slideWidth;
    }

    /**
     * Opening moves the margins from 0 to (-slideWidth, slideWidth), and closing moves them back
     * to 0. With slideWidth 200, the midpoint of either animation gives leftMargin -100 and
     * rightMargin 100.
     */
    public void animateSlide(boolean visibleState) {
        onSlide(visibleState);

        final ValueAnimator animator = new ValueAnimator();
        animator.setIntValues(0, slideWidth);
        if (visibleState) { // send it out
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int pos = (Integer)animation.getAnimatedValue();
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                    lp.leftMargin = -pos;
                    lp.rightMargin = pos;
                    view.setLayoutParams(lp);
                }
            });
        }
        else { // bring it home
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int pos = (Integer)animation.getAnimatedValue();
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                    int margin = pos - slideWidth;
                    lp.leftMargin = margin;
                    lp.rightMargin = -margin;
                    view.setLayoutParams(lp);
                }
            });
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // While this flag is true, onScroll returns false until the animation ends.
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        animator.start();
    }

    /**
     * An empty hook for subclasses; it receives the target state before animating.
     */
    protected void onSlide(boolean visibleState) {

    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!getEnabled() || animating) {
            return Boolean.FALSE;
        }

        // A move needs more than 10 pixels along x in this event and more horizontal than vertical
        // movement. For example, distanceX 15 with distanceY 12 opens the view, while distanceX 15
        // with distanceY 20 does not. A positive distanceX means the finger moved left.
        if (!open && distanceX > 10 && distanceX > Math.abs(distanceY)) {
            open = Boolean.TRUE;
            animateSlide(Boolean.TRUE);
            return Boolean.TRUE;
        }
        else if (open && distanceX < -10 && distanceX < -Math.abs(distanceY)) {
            open = Boolean.FALSE;
            animateSlide(Boolean.FALSE);
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
}
