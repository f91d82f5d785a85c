/*
 * Holds the look of one kind of grid cell: background and text colors, gravity, typeface, text
 * size in pixels, padding and alpha. Every value except alpha sits in a LatchedValue. The public
 * setters write through set, while TextColumnSpec, in the same package, reaches the fields
 * directly to offer theme values through setIfUnlatched. Each setter compares the new value with
 * the current one and calls the single registered OnStyleChangedListener only on a real change.
 */
package com.rentavan.grids.supplement;

import android.graphics.Typeface;

public class TextColumnStyle {

    /**
     * Package-private so TextColumnSpec can offer theme values without going through the notifying
     * setters.
     */
    LatchedValue<Integer> backgroundColor;
    LatchedValue<Integer> gravity;
    LatchedValue<Integer> textColor;
    LatchedValue<Typeface> typeface;
    LatchedValue<Float> textSize;

    private OnStyleChangedListener listener;
    LatchedValue<Integer> paddingLeft;
    LatchedValue<Integer> paddingTop;
    LatchedValue<Integer> paddingRight;
    LatchedValue<Integer> paddingBottom;
    /**
     * A plain float that the theme never sets; it changes only through setAlpha.
     */
    float alpha;

    public TextColumnStyle() {
        backgroundColor = new LatchedValue<>(0);
        gravity = new LatchedValue<>(0);
        // Opaque black in ARGB, so text is visible before any theme is applied.
        textColor = new LatchedValue<>(0xff000000);
        typeface = new LatchedValue<>(Typeface.DEFAULT);
        // In pixels, since TextColumnSpec binds it with COMPLEX_UNIT_PX.
        textSize = new LatchedValue<>(24f);
        paddingLeft = new LatchedValue<>(0);
        paddingTop = new LatchedValue<>(0);
        paddingRight = new LatchedValue<>(0);
        paddingBottom = new LatchedValue<>(0);
        alpha = 1;
    }

    public int getBackgroundColor() {
        return backgroundColor.value;
    }

    public void setBackgroundColor(int backgroundColor) {
        boolean changed = this.backgroundColor.value != backgroundColor;
        this.backgroundColor.set(backgroundColor);
        if (listener != null && changed) {
            listener.onStyleChanged();
        }
    }

    public int getTextColor() {
        return textColor.value;
    }

    public void setTextColor(int textColor) {
        boolean changed = this.textColor.value != textColor;
        this.textColor.set(textColor);
        if (listener != null && changed) {
            listener.onStyleChanged();
        }
    }

    public int getGravity() {
        return gravity.value;
    }

    public void setGravity(int gravity) {
        boolean changed = this.gravity.value != gravity;
        this.gravity.set(gravity);
        if (listener != null && changed) {
            listener.onStyleChanged();
        }
    }

    public Typeface getTypeface() {
        return typeface.value;
    }

    /**
     * Null is accepted as a typeface; the change test treats null and non-null as different and
     * compares two non-null typefaces with equals.
     */
    public void setTypeface(Typeface typeface) {
        boolean changed = false;
        if(typeface == null) {
            changed = this.typeface.value != null;
        } else {
            changed = this.typeface.value == null || !this.typeface.value.equals(typeface);
        }
        this.typeface.set(typeface);
        if (listener != null && changed) {
            listener.onStyleChanged();
        }
    }

    public float getTextSize() {
        return textSize.value;
    }

    public void setTextSize(float textSize) {
        // Floats are compared with a tolerance of 0.00001, so moving from 18.0 to 18.000001 is not
        // a change and does not notify.
        boolean changed = Math.abs(this.textSize.value - textSize) > 0.00001f;
        this.textSize.set(textSize);
        if (listener != null && changed) {
            listener.onStyleChanged();
        }
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        boolean changed = Math.abs(this.alpha - alpha) > 0.00001f;
        this.alpha = alpha;
        if(listener != null && changed) {
            listener.onStyleChanged();
        }
    }

    public void setOnStyleChangedListener(OnStyleChangedListener listener) {
        this.listener = listener;
    }

    private boolean paddingChanged(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        if ((paddingLeft != this.paddingLeft.value) ||
                (paddingTop != this.paddingTop.value) ||
                        (paddingRight != this.paddingRight.value) ||
                                (paddingBottom != this.paddingBottom.value)
            ) {
            return true;
        }
        return false;
    }

    /**
     * All four sides are written together, and the listener is called at most once, when any side
     * differs.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        boolean changed = paddingChanged(left, top, right, bottom);
        this.paddingLeft.set(left);
        this.paddingTop.set(top);
        this.paddingRight.set(right);
        this.paddingBottom.set(bottom);
        if(listener!=null && changed) {
            listener.onStyleChanged();
        }
    }

    public int getPaddingBottom() {
        return paddingBottom.value;
    }

    public int getPaddingLeft() {
        return paddingLeft.value;
    }

    public int getPaddingRight() {
        return paddingRight.value;
    }

    public int getPaddingTop() {
        return paddingTop.value;
    }
}
