/*
 * Frame layout that draws its children in order of a per-child zIndex float, taken from layout
 * attributes or from the three-argument LayoutParams constructor. Each onLayout rebuilds a list of
 * child indices sorted by that value, and getChildDrawingOrder replays the list, so drawing
 * follows the order from the last layout pass. Among children with equal zIndex, UIShape views
 * come first, and otherwise the stable sort keeps child-index order.
 */
package com.belbemex.core.views.base;


import com.belbemex.core.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belbemex.core.views.components.UIShape;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ZIndexComponentLayout extends RapportContainerFrame {
    public static class LayoutParams extends FrameLayout.LayoutParams {
        /**
         * Defaults to 0 when not given, and params of any other type count as 0 when sorting.
         */
        public float zIndex;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ZIndexComponentLayout_Layout);
            zIndex = typedArray.getFloat(R.styleable.ZIndexComponentLayout_Layout_zIndex, 0.0f);
            typedArray.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(FrameLayout.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, int zIndex) {
            super(width, height);
            this.zIndex = zIndex;
        }
    }

    private final ArrayList<Integer> zOrderedChildren = new ArrayList<>();
    /**
     * Compares child indices by fetching the views through getChildAt, which also re-applies the
     * frame params converter on each comparison.
     */
    private final Comparator<Integer> zComparator = new Comparator<Integer>() {
        private int compareByZIndex(View lhs, View rhs) {
            ViewGroup.LayoutParams lhslp = lhs.getLayoutParams();
            ViewGroup.LayoutParams rhslp = rhs.getLayoutParams();

            float lhsZ = 0;
            if (lhslp != null && lhslp instanceof LayoutParams) {
                lhsZ = ((LayoutParams) lhslp).zIndex;
            }
            float rhsZ = 0;
            if (rhslp != null && rhslp instanceof LayoutParams) {
                rhsZ = ((LayoutParams) rhslp).zIndex;
            }

            int comparison = Float.compare(lhsZ, rhsZ);
            // On a zIndex tie a UIShape comes before a non-shape, so with both at 0 a UIShape at
            // index 2 is drawn before a plain view at index 0. Two shapes, or two non-shapes, fall
            // through as equal.
            if (comparison == 0) {
                boolean isLhsShape = lhs instanceof UIShape;
                boolean isRdsShape = rhs instanceof UIShape;

                if (isLhsShape && isRdsShape) {
                    return 0;
                }
                else if (isLhsShape) {
                    return -1;
                }
                else if (isRdsShape) {
                    return 1;
                }
            }

            return comparison;
        }

        @Override
        public int compare(Integer a, Integer b) {
            View lhs = ZIndexComponentLayout.this.getChildAt(a);
            View rhs = ZIndexComponentLayout.this.getChildAt(b);
            return compareByZIndex(lhs, rhs);
        }
    };

    public ZIndexComponentLayout(Context context) {
        super(context);
        setChildrenDrawingOrderEnabled(true);
    }

    public ZIndexComponentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setChildrenDrawingOrderEnabled(true);
    }

    private void sortChildrenByZIndex() {
        zOrderedChildren.clear();

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            zOrderedChildren.add(i);
        }

        // Collections.sort is stable, so children that compare equal keep their index order.
        Collections.sort(zOrderedChildren, zComparator);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        // Any params that fail this check are passed through generateLayoutParams when a child is
        // added.
        return params instanceof LayoutParams;
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return ZIndexComponentLayout.class.getName();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        int zOrderCount = zOrderedChildren.size();
        // The list covers only the children present at the last layout. Positions beyond it, and
        // an empty list before the first layout, use the default index order.
        if (zOrderCount == 0 || drawingPosition >= zOrderCount) {
            return super.getChildDrawingOrder(childCount, drawingPosition);
        }
        return zOrderedChildren.get(drawingPosition);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the layout and get zIndex 0.
        return new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof LayoutParams) {
            return new LayoutParams((LayoutParams)p);
        }
        else if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams)p);
        }
        return new LayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Sorting before the super layout keeps the drawing list in step with the current
        // children.
        sortChildrenByZIndex();
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void setChildrenDrawingOrderEnabled(boolean enabled) {
        super.setChildrenDrawingOrderEnabled(enabled);
    }
}
