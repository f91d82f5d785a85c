package com.belbemex.core.helpers.ui;

import android.view.animation.Interpolator;

/**
 * Interpolator that reverses
 * values in time of interpolation
 * */
public class ReverseInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        // For input in 0..1 this equals 1 - input: 0 gives 1, 0.25 gives 0.75 and 1 gives 0.
        return Math.abs(input-1f);
    }
}
