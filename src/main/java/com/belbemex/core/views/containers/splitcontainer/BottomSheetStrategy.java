/*
 * Slides a content view as wide as the screen over the list and back again, with one flag that
 * records whether the content is expanded. setExpanded and resetPanel both go through
 * toggleExpanded, which acts only on a real change: it flips the flag, starts the slide and then
 * reports to the callback. Each new slide cancels the previous one. The end handlers hide the list
 * or the content only if the flag still matches their direction. Option choices open in a bottom
 * sheet, and the drawer-only calls do nothing.
 */
package com.belbemex.core.views.containers.splitcontainer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belbemex.core.ResourceIds;
import com.belbemex.core.helpers.ui.ViewUtils;
import com.belbemex.core.models.components.containers.NewDocTypes;
import com.belbemex.core.ui.CorePortalBaseActivity;

import java.util.List;

/**
 * Split panel strategy in which the content view slides in over the full
 * screen width and hides the list while expanded, and slides back out to
 * reveal the list when collapsed.
 * <p>
 * Document type options are presented in a bottom sheet.
 */
public class BottomSheetStrategy extends SplitPanelStrategy {
    /**
     * Holds the most recently shown options dialog; the option click listener dismisses whatever
     * this holds when the click arrives.
     */
    private BottomSheetDialog bottomSheet;
    private boolean expanded = false;
    /**
     * Kept so that a new slide can cancel the one still running before it starts.
     */
    private ValueAnimator sheetAnimator;

    public BottomSheetStrategy(CorePortalBaseActivity activity,
                               SplitContainerCallback callback,
                               UISplitContainer container) {
        super(activity, callback, container);
    }

    private void updateState(boolean expand) {
        if (expanded != expand) {
            expanded = expand;
            animateSheet(expand);
        }
    }

    private boolean isExpanded() {
        return expanded;
    }

    /**
     * The callback receives the inverse of expand, so expanding reports false and collapsing
     * reports true. It fires only on an actual change, after the animation has started.
     */
    private void toggleExpanded(boolean expand) {
        if (expanded != expand) {
            updateState(expand);
            callback.onPanelStateChanged(!expand);
        }
    }

    /**
     * The animated value runs from 0 to the screen width and becomes the content's left margin. On
     * a 1080 px screen, expanding moves the margin from 1080 to 0, so the content enters from the
     * right edge. Collapsing moves it from 0 to 1080, pushing the content back off screen.
     */
    private void animateSheet(boolean expand) {
        Point size = ViewUtils.getScreenSize(activity);
        int screenWidth = size.x;
        ValueAnimator animator = ValueAnimator.ofFloat(0, screenWidth);
        // Cancelling also fires the old animation's end listener, which is why both end handlers
        // re-check expanded before hiding a view.
        if (sheetAnimator != null) {
            sheetAnimator.cancel();
        }
        sheetAnimator = animator;

        if (expand)
        {
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = Math.round((Float) animation.getAnimatedValue());
                    FrameLayout.LayoutParams contentParams =
                            (FrameLayout.LayoutParams) container.getContentBase().getLayoutParams();
                    contentParams.width = screenWidth;
                    contentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    contentParams.leftMargin = screenWidth - animatedValue;
                    container.getContentBase().requestLayout();
                }
            });

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The content must be visible before it slides in, because a finished collapse
                    // leaves it GONE.
                    container.getContentBase().setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Covers a cancelled expand: a collapse has already cleared the flag, so the
                    // list it is revealing stays visible.
                    if (expanded) {
                        container.getListView().setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = Math.round((Float) animation.getAnimatedValue());
                    FrameLayout.LayoutParams contentParams =
                            (FrameLayout.LayoutParams) container.getContentBase().getLayoutParams();
                    contentParams.width = screenWidth;
                    contentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    contentParams.leftMargin = animatedValue;
                    container.getContentBase().requestLayout();
                }
            });

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The list is shown at once so that it is visible behind the content as the
                    // content slides away.
                    container.getListView().setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hides the content only if no later expand has begun; otherwise a cancelled
                    // collapse would hide content that is sliding back in.
                    if (!expanded) {
                        container.getContentBase().setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        animator.start();
    }

    @Override
    public boolean handleBackPressed() {
        // Does not collapse by itself. It asks the callback to collapse and consumes the back
        // press only while expanded.
        if (isExpanded()) {
            callback.onPanelCollapsed();
            return true;
        }

        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The expanded content is sized to the screen width, so it is resized before reporting
        // that layout is settled.
        if (isExpanded()) {
            FrameLayout.LayoutParams contentParams =
                    (FrameLayout.LayoutParams) container.getContentBase().getLayoutParams();
            contentParams.width = ViewUtils.getScreenSize(activity).x;
            container.getContentBase().requestLayout();
        }
        callback.onLayoutSettled();
    }

    @Override
    public void setExpanded(boolean expand) {
        toggleExpanded(expand);
    }

    @Override
    public void resetPanel() {
        toggleExpanded(false);
    }

    @Override
    public void showOptions(View anchor, List<NewDocTypes> options, String title) {
        LinearLayout list = createOptionsLayout(options, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewDocTypes type = (NewDocTypes) v.getTag();
                callback.onOptionSelected(type);
                bottomSheet.dismiss();
            }
        }, title);

        NestedScrollView scroll = new NestedScrollView(activity);
        scroll.addView(list);
        Point screenSize = ViewUtils.getScreenSize(activity);
        // A new dialog is built on every call and replaces the previous one in the field.
        bottomSheet = new BottomSheetDialog(activity);
        // The minimum height is 80% of the screen height, truncated to an int. A 2000 px tall
        // screen gives 1600 px, so the sheet opens tall even with few options.
        list.setMinimumHeight((int) (screenSize.y * 0.8));
        bottomSheet.setContentView(scroll);
        bottomSheet.show();
    }

    @Override
    public void showAlert() {
        new AlertDialog.Builder(activity)
                .setMessage(ResourceIds.alertMessage)
                .setPositiveButton(ResourceIds.alertButtonText, null)
                .create().show();
    }

    @Override
    public boolean isOpen() {
        // Always true, because this layout has no drawer to close. setOpen, setPanelWidth and
        // attachListeners below are no-ops.
        return true;
    }

    @Override
    public void attachListeners() {

    }

    @Override
    public void setOpen(boolean open) {

    }

    @Override
    public void setPanelWidth(int width) {

    }

}
