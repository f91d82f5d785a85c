/*
 * ChangeBounds transition whose start bounds are the target view's screen rectangle translated
 * into the given group's coordinates. Its end values are always captured from the end view.
 * createAnimator gives the start values the end values' parent entry, so both sides report the
 * same parent to the ChangeBounds animator.
 */
package com.belbemex.core.helpers.ui;

import android.animation.Animator;
import android.graphics.Rect;
import android.transition.ChangeBounds;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

/**
 * Bounds transition that starts at the target view's bounds within the given group and ends at the end view.
 */

public class ViewReparentTransition extends ChangeBounds {
    private View endView;
    private ViewGroup parentGroup;
    private View targetView;

    public ViewReparentTransition(View targetView, View parentView, ViewGroup group) {
        super();
        this.targetView = targetView;
        this.endView = parentView;
        this.parentGroup = group;
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        transitionValues.view = endView;
        super.captureEndValues(transitionValues);
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        // Start bounds are skipped only when the target is not laid out and has zero width and
        // height; a laid-out view of zero size is still captured.
        if (!targetView.isLaidOut() && targetView.getWidth() == 0 && targetView.getHeight() == 0) return;
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        int[] groupLocation = new int[2];
        parentGroup.getLocationOnScreen(groupLocation);
        int l = location[0] - groupLocation[0];
        int t = location[1] - groupLocation[1];
        int r = l+ targetView.getWidth();
        int b = t+ targetView.getHeight();
        Rect viewBounds = new Rect(l, t, r, b);
        transitionValues.values.put("android:changeBounds:bounds", viewBounds);
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        if(startValues == null || endValues==null)
            return null;
        startValues.values.put("android:changeBounds:parent", endValues.values.get("android:changeBounds:parent"));
        return super.createAnimator(sceneRoot, startValues, endValues);
    }

    @Override
    public void setReparent(boolean reparent){
    }
}
