/*
 * Arranges visible children in wrapping rows. onMeasure adds up margin-inclusive widths until the
 * next child would pass the inner width, then adds the row's tallest height and starts a new row.
 * onLayout repeats the same break test against the laid-out width to group each row before placing
 * it, optionally centred. The two passes share no stored state, so their break rules must agree
 * for the rows to fit the measured size. The layout-param overrides ensure every child carries the
 * margin params that both passes cast to.
 */
package com.belbemex.core.views.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new line when the next child does not fit the
 * width. A match-parent child takes a line of its own width. Margins are kept around each child.
 * Its layout params are also frame params, as a tile sized for a flow may sit in a gallery's frame.
 */
public class FlowLayout extends ViewGroup {

    /**
     * These extend the frame params, so they carry margins and a gravity, but both passes here
     * read only the margins.
     */
    public static class LayoutParams extends android.widget.FrameLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }
    }

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an unspecified width there is no practical limit, so rows do not break; otherwise
        // the limit is the spec size minus the horizontal padding.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the full parent spec with nothing used, so a
            // match-parent child gets the whole inner width and ends up alone on its row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The lineWidth > 0 test lets an over-wide child start a row alone instead of leaving
            // an empty row. For example, with a limit of 300 and widths 120, 120, 120, the third
            // child gives 360 > 300, so row one is 240 wide and the third child starts row two.
            if (lineWidth > 0 && lineWidth + childWidth > maxWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                totalHeight += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // The last row is never closed inside the loop, so it is added here; with no visible
        // children only the padding is measured.
        usedWidth = Math.max(usedWidth, lineWidth);
        totalHeight += lineHeight;

        // resolveSize returns the wanted size under UNSPECIFIED, caps it at the spec size under
        // AT_MOST, and takes the spec size under EXACTLY.
        int width = resolveSize(Math.max(usedWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = resolveSize(Math.max(totalHeight + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private boolean centraliseHorizontal;

    /** When set, each line of children is centred in the width instead of starting at the left. */
    public void setCentraliseHorizontal(boolean centraliseHorizontal) {
        this.centraliseHorizontal = centraliseHorizontal;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The break test below adds the left padding to the row width, so it matches the measure
        // pass whenever the laid-out width equals the measured one.
        int maxRight = r - l - getPaddingRight();
        int y = getPaddingTop();
        int i = 0;
        while (i < getChildCount()) {
            // Finds the children of this line and its width, then lays them out.
            int lineWidth = 0;
            int lineHeight = 0;
            // The scan stops at the first child that does not fit; gone children within [i, end)
            // are passed over again when placing.
            int end = i;
            for (; end < getChildCount(); end++) {
                View child = getChildAt(end);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                if (lineWidth > 0 && getPaddingLeft() + lineWidth + childWidth > maxRight) {
                    break;
                }
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            int x = getPaddingLeft();
            if (centraliseHorizontal) {
                // Half the spare inner width shifts the row, and Math.max keeps a row wider than
                // the space at the left padding. For example, an inner width of 300 and a row of
                // 240 give x = paddingLeft + 30.
                x += Math.max(0, (maxRight - getPaddingLeft() - lineWidth) / 2);
            }
            for (; i < end; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int left = x + lp.leftMargin;
                int top = y + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                x += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            // Rows stack by their tallest margin-inclusive child.
            y += lineHeight;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only these params are accepted, which keeps the casts in both passes valid; other params
        // are converted by generateLayoutParams.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margin params keep their margins when converted, while plain params get zero margins.
        if (p instanceof ViewGroup.MarginLayoutParams) {
            return new LayoutParams((ViewGroup.MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }
}
