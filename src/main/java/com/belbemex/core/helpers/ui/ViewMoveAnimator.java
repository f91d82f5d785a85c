/*
 * Builds a 300 ms ValueAnimator that moves and resizes a view from the sender's screen rectangle
 * to the view's own current layout rectangle. On each frame it rewrites the view's FrameLayout
 * margins, size and gravity. All start and end values are measured when the animator is created,
 * so both views must be laid out by then, and the caller starts it. On end or cancel the view gets
 * back a copy of the layout params taken at creation.
 */
package com.belbemex.core.helpers.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rits.cloning.Cloner;

/**
 * Animates a view from the bounds of a sender view to its own layout position and size
 */

public class ViewMoveAnimator {
    public static ValueAnimator createMoveAnimator(final View sender, final View view) {
        // The update listener mutates the live params in place, so a deep clone keeps the original
        // values for restoring.
        final ViewGroup.LayoutParams finalLayoutParams = Cloner.standard().deepClone(view.getLayoutParams());
        final View parent = (View) view.getParent();
        final int[] realParentLocation = new int[2];
        parent.getLocationOnScreen(realParentLocation);
        final int[] senderLocation = new int[2];
        sender.getLocationOnScreen(senderLocation);
        // The start position is the sender's screen position relative to the parent's content
        // area: a sender at (300,500) and a parent at (100,200) with padding 10 and 20 give
        // (190,280).
        final int startX = senderLocation[0]-realParentLocation[0]-parent.getPaddingLeft();
        final int startY = senderLocation[1]-realParentLocation[1]-parent.getPaddingTop();
        final int startWidth = sender.getWidth();
        final int startHeight = sender.getHeight();
        final int endX = view.getLeft()-parent.getPaddingLeft();
        final int endY = view.getTop()-parent.getPaddingTop();
        final int endWidth = view.getWidth();
        final int endHeight = view.getHeight();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f,1f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                // Linear interpolation: at progress 0.5 from startX 190 to endX 10 the left margin
                // is 100. Gravity is cleared so the margins place the view from the top-left.
                layoutParams.leftMargin = (int) (startX*(1-progress) + endX*progress);
                layoutParams.topMargin = (int) (startY*(1-progress) + endY*progress);
                layoutParams.width = (int) (startWidth*(1-progress) + endWidth*progress);
                layoutParams.height = (int) (startHeight*(1-progress) + endHeight*progress);
                layoutParams.gravity = Gravity.NO_GRAVITY;
                view.requestLayout();


            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                //nothing
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayoutParams(finalLayoutParams);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                view.setLayoutParams(finalLayoutParams);//restore
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                //nothing
            }
        });
        valueAnimator.setDuration(300);

        return valueAnimator;
    }
}
