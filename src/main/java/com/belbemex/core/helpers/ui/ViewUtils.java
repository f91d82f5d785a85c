/*
 * Static helpers for views, with no state kept between calls. Some walk a view's ancestors, to
 * scroll enclosing scroll views, sum top offsets or force match_parent sizes, and one walks
 * descendants to set the enabled state. Others read screen, status bar or theme values. Helpers
 * that need measured views defer their work to a global layout listener that removes itself on the
 * first run, or to a posted runnable.
 */
package com.belbemex.core.helpers.ui;


import com.belbemex.core.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.ui.CoreDetailActivity;

public abstract class ViewUtils {

    /**
     * Each returned listener owns its own detector. It reports down, scroll and fling events as
     * handled, so onTouch consumes them for the view it is attached to.
     */
    public static View.OnTouchListener createTouchBlocker(final Context context) {
        return new View.OnTouchListener() {
            GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return true;
                }
            };

            GestureDetector gestureDetector = new GestureDetector(context, simpleOnGestureListener);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
    }

    /**
     * Scrolls first, then notifies only when the view's context is itself a CoreDetailActivity; a wrapped
     * context does not match.
     */
    public static void scrollToTopAndNotify(View view) {
        ViewUtils.scrollToTop(view);

        final Context context = view.getContext();
        if ((context != null) && (context instanceof CoreDetailActivity)) {
            ((CoreDetailActivity)context).onScrollToTop();
        }
    }

    /**
     * Sums getTop up the parent chain until it reaches ancestor. For example, a view at top 30
     * inside a parent at top 100 under ancestor gives 130. ancestor must be the view itself or one
     * of its ancestors.
     */
    public static int getTopOffset(View view, View ancestor) {
        return view == ancestor
                ? 0
                : view.getTop() + getTopOffset((View) view.getParent(), ancestor);
    }

    /**
     * With the soft keyboard showing, the result is the window's visible frame, which shrinks
     * while the keyboard is up; otherwise it is the full display size.
     */
    public static Point getVisibleSize(Activity activity, boolean isSoftInputVisible) {
        if (!isSoftInputVisible) {
           return getScreenSize(activity);
        }
        else {
            Rect rectgle = new Rect();
            View view =  activity.findViewById(android.R.id.content);
            view.getWindowVisibleDisplayFrame(rectgle);
            return new Point(rectgle.width(), rectgle.height());
        }
    }

    public static Point getScreenSize(Context context) {
        WindowManager display = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        display.getDefaultDisplay().getSize(screenSize);
        return screenSize;
    }

    /**
     * Resolves the theme's selectableItemBackground into a drawable, using the theme-aware
     * overload from Lollipop on.
     */
    public static Drawable getSelectableBackground(Context context) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(outValue.resourceId, context.getTheme());
        } else {
            return context.getResources().getDrawable(outValue.resourceId);
        }
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform status bar dimension by name. A missing resource yields id 0, and
        // the fallback is 25dp converted to pixels.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result =context.getResources().getDimensionPixelSize(resourceId);
        }
        else
        {
            result = DensityScaler.dpToPx(25);
        }
        return result;
    }

    /**
     * Starts at offset 0, so when view itself is a ScrollView or NestedScrollView, it scrolls to
     * its own top.
     */
    public static void scrollToTop(View view) {

        scrollAncestors(view, 0);
    }

    /**
     * Walks up the parents while adding each view's top to pos. Each scroll view met is scrolled
     * to the accumulated y, and the sum restarts at 0 for the next outer scroller. For example, a
     * view at top 40 in a layout at top 300 inside a ScrollView scrolls it to 340.
     */
    private static void scrollAncestors(View view, int pos) {
        if ((view instanceof ScrollView) || (view instanceof NestedScrollView)) {
            view.scrollTo(0,pos);
            pos = 0;
        }

        final ViewParent parent = view.getParent();
        if ((parent != null) && (parent instanceof View)) {
            scrollAncestors((View)parent, pos + view.getTop());
        }
    }

    /**
     * Depth first: the view and then every descendant receive the same enabled state.
     */
    public static void setEnabledRecursive(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup v = (ViewGroup)view;
            int j, count = v.getChildCount();

            for(j=0; j<count; j++) {

                final View innerChild = v.getChildAt(j);
                setEnabledRecursive(innerChild, enabled);
            }
        }
    }

    /**
     * After the next layout, the dialog window's background becomes a blurred snapshot of the
     * activity's root view. A null dialog is logged and nothing else happens.
     */
    public static void setBlurredBackground(final Activity activity, final Dialog dialog) {
        if (dialog == null) {
            LogUtil.error(ViewUtils.class, "dialog not created");
            return;
        }

        /* Blur it */
        final View rootView = activity.findViewById(android.R.id.content).getRootView();

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Bitmap backgroundFill = BlurHelper.blurView(rootView);

                dialog.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), backgroundFill));
            }
        });
    }

    /**
     * Saturation 0 turns the hardware layer grey; false keeps the hardware layer but removes the
     * paint, which restores colour. Both changes are posted to the view's queue instead of being
     * applied immediately.
     */
    public static void setGrayscaleLayer(final View view, boolean grayscale) {
        if (grayscale) {
            Paint grayPaint = new Paint();
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
            grayPaint.setColorFilter(colorFilter);
            view.post(() -> view.setLayerType(View.LAYER_TYPE_HARDWARE, grayPaint));
        } else {
            view.post(() -> view.setLayerType(View.LAYER_TYPE_HARDWARE, null));
        }
    }

    /**
     * After the next layout, sets the target and every ViewGroup ancestor to match_parent height.
     * The recursion reaches the outermost ViewGroup first, so outer parents change before inner
     * ones. A target that is not a ViewGroup is left unchanged.
     */
    public static void matchParentHeight(final View target){
        target.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void matchHeight(ViewGroup parent) {
                final ViewParent container = parent.getParent();
                if ((container != null) && (container instanceof ViewGroup)) {
                    matchHeight((ViewGroup)container);
                }
                final ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                parent.setLayoutParams(layoutParams);
            }

            @Override
            public void onGlobalLayout() {
                target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (target instanceof ViewGroup) {
                    matchHeight((ViewGroup)target);
                }
            }
        });
    }

    /**
     * Works the same as matchParentHeight, but for width.
     */
    public static void matchParentWidth(final View target){

        target.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void matchWidth(ViewGroup parent) {
                final ViewParent container = parent.getParent();
                if ((container != null) && (container instanceof ViewGroup)) {
                    matchWidth((ViewGroup)container);
                }
                final ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parent.setLayoutParams(layoutParams);
            }

            @Override
            public void onGlobalLayout() {
                target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (target instanceof ViewGroup) {
                    matchWidth((ViewGroup)target);
                }
            }
        });
    }

    /**
     * From Lollipop on, the theme's rippleBackground attribute is used and the given drawable is
     * ignored; a theme without the attribute yields resource id 0. Earlier versions use the
     * drawable.
     */
    public static void setRippleBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int [] attrs = new int[] { R.attr.rippleBackground };
            final TypedArray ta = view.getContext().obtainStyledAttributes(attrs);
            view.setBackgroundResource(ta.getResourceId(0, 0));
            // The TypedArray is recycled only after its id has been read.
            ta.recycle();
        } else {
            view.setBackground(drawable);
        }
    }
}
