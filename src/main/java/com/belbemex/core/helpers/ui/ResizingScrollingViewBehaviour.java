/*
 * Sizes a scrolling view placed under an AppBarLayout so that it follows the bar's collapse.
 * onDependentViewChanged calls updateOffset, which records the bar's offset only when it is fully
 * collapsed or fully expanded, and then requests a layout. onMeasureChild subtracts that recorded
 * offset from the child's height. setScrollingEnabled can switch off nested scrolling for this
 * behaviour.
 */
package com.belbemex.core.helpers.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

import androidx.core.view.ViewCompat;

/**
 * A {@link CoordinatorLayout.Behavior} implementation which scrolls with the height and
 * offset of the collapsing app bar layout.
 */
public class ResizingScrollingViewBehaviour extends AppBarLayout.ScrollingViewBehavior {

    /**
     * The last recorded app bar offset: 0 when expanded and minus the total scroll range when
     * collapsed. It starts at 0.
     */
    private int lastOffset;
    private boolean toggled = false;

    public ResizingScrollingViewBehaviour() {
    }

    public ResizingScrollingViewBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns true only when the offset changed and sits at an end. With a range of 150, an offset
     * of -150 or 0 is stored; -75 leaves lastOffset unchanged and returns false, so the default
     * handling runs.
     */
    private boolean updateOffset(CoordinatorLayout parent, View child, View dependency) {
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) dependency.getLayoutParams()).getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            int offset = ((AppBarLayout.Behavior) behavior).getTopAndBottomOffset();
            if (lastOffset == offset) {
                return false;
            }

            toggled = !toggled;

            if (dependency instanceof AppBarLayout) {
                if ((offset == -((AppBarLayout) dependency).getTotalScrollRange())
                        || (offset == 0)) {
                    lastOffset = offset;
                    parent.requestLayout();
                    return true;
                }
            }
        }
        return false;
    }

    private boolean scrollingEnabled = true;
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // When disabled, this behaviour declines every nested scroll instead of deferring to the
        // parent class.
        if(!scrollingEnabled)
            return false;
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // The default offsetting runs only when updateOffset did not request a layout. The method
        // returns false in both cases.
        if (!updateOffset(parent, child, dependency)) {
            super.onDependentViewChanged(parent, child, dependency);
        }
        return false;
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // Only match_parent and wrap_content heights are handled here; any other height returns
        // false, so the coordinator measures the child normally.
        int childLpHeight = child.getLayoutParams().height;
        if (childLpHeight == ViewGroup.LayoutParams.MATCH_PARENT
                || childLpHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // If the child's height is set to match_parent/wrap_content then measure it
            // with the maximum visible height
            List<View> dependencies = parent.getDependencies(child);
            final AppBarLayout header = findAppBarLayout(dependencies);
            if (header != null) {

                boolean headerHasLayoutMatchParent =
                        ViewCompat.getFitsSystemWindows(header);
                boolean depHasLayoutMatchParent =
                        ViewCompat.getFitsSystemWindows(child);

                // When the header fits system windows but the child does not, the child is
                // switched to fit as well. A new layout is then requested and true is returned
                // without measuring on this pass.
                if ((headerHasLayoutMatchParent) && (!depHasLayoutMatchParent))
                {
                    ViewCompat.setFitsSystemWindows(child, true);
                    if (ViewCompat.getFitsSystemWindows(child)) {
                        child.requestLayout();
                        return true;
                    }
                }

                // A spec size of 0 falls back to the parent's current height.
                int availableHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec);
                if (availableHeight == 0) {
                    availableHeight = parent.getHeight();
                }
                // lastOffset is zero or negative, so a collapsed bar adds its scroll range back.
                // For example, 1000 - 200 - (-150) gives 950, while expanded gives 800.
                int height = availableHeight - header.getMeasuredHeight() - lastOffset;
                int heightMeasureSpec;
                // match_parent receives exactly this height, and wrap_content receives it as an
                // upper bound.
                if (childLpHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                } else {
                    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
                }
                parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, heightMeasureSpec, heightUsed);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first AppBarLayout among the dependencies, or null, in which case onMeasureChild
     * returns false.
     */
    private AppBarLayout findAppBarLayout(List<View> views) {
        for (int i = 0, z = views.size(); i < z; i++) {
            View view = views.get(i);
            if (view instanceof AppBarLayout) {
                return (AppBarLayout) view;
            }
        }
        return null;
    }
}
