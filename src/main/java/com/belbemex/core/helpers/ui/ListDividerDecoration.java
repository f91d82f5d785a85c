/*
 * Adds a fixed-height gray divider above each RecyclerView item except the one at adapter position
 * 0. getItemOffsets reserves the gap, and onDrawOver paints into it across the parent's width
 * minus its padding and the configured insets. Both do nothing while the decoration is disabled.
 */
package com.belbemex.core.helpers.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    private final int dividerHeight;

    private int leftInset;

    private int rightInset;

    private boolean enabled;

    public ListDividerDecoration(int height) {
        enabled = true;
        divider = new ColorDrawable(Color.GRAY);
        dividerHeight = height;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    public void setInsets(int leftInset, int rightInset) {
        this.leftInset = leftInset;
        this.rightInset = rightInset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Position 0 gets no gap, and neither does a view whose adapter position is unknown (-1).
        if (enabled && parent.getChildAdapterPosition(view) > 0) {
            outRect.top = dividerHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (!enabled) {
            return;
        }

        int left = parent.getPaddingLeft() + leftInset;
        int right = parent.getWidth() - parent.getPaddingRight() - rightInset;

        final int childCount = parent.getChildCount();
        // Draws above every attached child that got a gap in getItemOffsets, that is every child
        // whose adapter position is above 0.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) <= 0) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider ends at the top of the child's margin box: with child top 120, top
            // margin 8 and height 2, it covers 110 to 112.
            int top = child.getTop() - params.topMargin - dividerHeight;
            int bottom = top + dividerHeight;

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

}
