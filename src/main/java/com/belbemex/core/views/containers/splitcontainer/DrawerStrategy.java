/*
 * Keeps the list as a fixed-width panel at the left edge and slides both views between two states.
 * When open, the list is visible and the content is shifted right; when closed, the list is off
 * screen to the left and the content is full width. setOpen, back and reset all change the one
 * flag through setOpenState, which animates only on a real change. attachListeners waits for the
 * container's first layout, then positions the panels and feeds the activity's touches to a fling
 * detector.
 */
package com.belbemex.core.views.containers.splitcontainer;


import com.belbemex.core.R;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;

import com.belbemex.core.ResourceIds;
import com.belbemex.core.helpers.ui.PopupHelper;
import com.belbemex.core.helpers.ui.ViewUtils;
import com.belbemex.core.models.components.containers.NewDocTypes;
import com.belbemex.core.ui.CorePortalBaseActivity;

import java.util.List;

/**
 * Split panel strategy in which the list panel behaves like a navigation
 * drawer that slides in from the left beside the content.
 * <p>
 * The drawer is either open or closed and can be toggled with horizontal
 * flings. Document type options are presented in a popup window.
 */
public class DrawerStrategy extends SplitPanelStrategy {
    /**
     * Panel width in pixels, read from a dimension resource. A value set through setPanelWidth
     * takes effect only at the next animation or layoutPanels call.
     */
    private int panelWidth;
    /**
     * Starts open, so the first layoutPanels call places the list on screen.
     */
    private boolean open = true;
    /** Popup window used to display document type options. */
    private PopupWindow popup;
    /** Touch listener used to detect swipe gestures on the panel. */
    private CorePortalBaseActivity.TouchInterceptor touchListener;

    public DrawerStrategy(CorePortalBaseActivity activity,
                          SplitContainerCallback callback,
                          UISplitContainer container) {
        super(activity, callback, container);
        panelWidth = container.getResources().getDimensionPixelSize(R.dimen.splitPanelWidth);
    }

    private void setOpenState(boolean open) {
        if (this.open != open) {
            this.open = open;
            animateDrawer(open);
        }
    }

    /**
     * The value runs from 0 to panelWidth. With panelWidth 300 on a 1080 px screen, opening moves
     * the list margin from -300 to 0. Over the same run the content goes from width 1080 at margin
     * 0 to width 780 at margin 300. Closing runs the same positions in reverse.
     */
    private void animateDrawer(boolean open) {
        Point size = ViewUtils.getScreenSize(activity);
        int screenWidth = size.x;
        ValueAnimator animator = ValueAnimator.ofFloat(0, panelWidth);

        if (open) {
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = Math.round((Float) animation.getAnimatedValue());
                    ViewGroup.MarginLayoutParams handleParams =
                            (ViewGroup.MarginLayoutParams) container.getListView().getLayoutParams();
                    handleParams.width = panelWidth;
                    handleParams.leftMargin = animatedValue - panelWidth;
                    container.getListView().requestLayout();

                    ViewGroup.MarginLayoutParams contentParams =
                            (ViewGroup.MarginLayoutParams) container.getContentBase().getLayoutParams();
                    // In every branch here, the content width plus its left margin equals the
                    // screen width, so the content's right edge stays on the screen edge.
                    contentParams.width = screenWidth - animatedValue;
                    contentParams.leftMargin = animatedValue;
                    container.getContentBase().requestLayout();
                }
            });
        } else {
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = Math.round((Float) animation.getAnimatedValue());
                    ViewGroup.MarginLayoutParams handleParams =
                            (ViewGroup.MarginLayoutParams) container.getListView().getLayoutParams();
                    handleParams.width = panelWidth;
                    // At the end value 300 with panelWidth 300, the list margin is -300 and the
                    // content has width 1080 at margin 0, which is the fully closed position.
                    handleParams.leftMargin = -animatedValue;
                    container.getListView().requestLayout();

                    ViewGroup.MarginLayoutParams contentParams =
                            (ViewGroup.MarginLayoutParams) container.getContentBase().getLayoutParams();
                    contentParams.width =  screenWidth + animatedValue - panelWidth;
                    contentParams.leftMargin = panelWidth - animatedValue;
                    container.getContentBase().requestLayout();
                }
            });
        }

        animator.start();
    }

    /**
     * Sets both views to their resting positions for the current flag with no animation. It reads
     * the current screen width, so it also fits after a rotation.
     */
    private void layoutPanels() {
        Point size = ViewUtils.getScreenSize(activity);
        int screenWidth = size.x;
        ViewGroup.MarginLayoutParams handleParams =
                (ViewGroup.MarginLayoutParams) container.getListView().getLayoutParams();
        ViewGroup.MarginLayoutParams contentParams =
                (ViewGroup.MarginLayoutParams) container.getContentBase().getLayoutParams();;

        if (open) {
            handleParams.width = panelWidth;
            handleParams.leftMargin = 0;
            contentParams.width =  screenWidth - panelWidth;
            contentParams.leftMargin = panelWidth;
        } else {
            handleParams.width = panelWidth;
            // The list is hidden by a negative margin equal to its own width, not by changing its
            // visibility.
            handleParams.leftMargin = -handleParams.width;
            contentParams.width = screenWidth;
            contentParams.leftMargin = 0;
        }

        container.getListView().requestLayout();
        container.getContentBase().requestLayout();

        // The listener removes itself on its first call, so each layoutPanels call reports
        // onLayoutSettled once, after the requested layout has run.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                callback.onLayoutSettled();
            }
        });
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public boolean handleBackPressed() {
        // Back reopens a closed drawer and consumes the press; when the drawer is already open it
        // returns false.
        boolean wasExpanded = isOpen();
        if (!wasExpanded) {
            setOpen(true);
            return true;
        }

        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        layoutPanels();
    }

    @Override
    public void setExpanded(boolean expand) {

    }

    @Override
    public void resetPanel() {
        setOpen(true);
    }

    @Override
    public void attachListeners() {
        // Deferred to the first global layout so that layoutPanels works on measured views.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutPanels();

                GestureDetector detector = new GestureDetector(container.getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        boolean isOpen = isOpen();
                        // Without the starting event the edge rule cannot be checked, so such a
                        // fling is ignored.
                        if (e1 == null) return false;
                        float startX = e1.getX();
                        // While closed, only flings starting away from the left edge count
                        if (!isOpen && startX <= 50) return false;

                        // Left fling to close
                        if (velocityX < -3000 && velocityX < -Math.abs(velocityY) && isOpen) {
                            // For example, velocityX -3500 px/s with velocityY 1000 passes both
                            // tests, because -3500 is below -3000 and below -1000, so an open
                            // drawer closes. A fling with velocityY 4000 would fail the second
                            // test.
                            setOpen(false);
                            return true;
                        }

                        // Right fling to open
                        if (velocityX > 3000 && velocityX > Math.abs(velocityY) && !isOpen) {
                            setOpen(true);
                            return true;
                        }

                        return false;
                    }
                });

                // The interceptor is added only once, so later attachListeners calls re-lay out
                // the panels but keep feeding the first detector.
                if (touchListener == null) {
                    touchListener = new CorePortalBaseActivity.TouchInterceptor() {
                        @Override
                        public boolean onInterceptTouchEvent(MotionEvent event) {
                            // Every touch event goes to the detector, and false is returned
                            // whatever the detector decided.
                            detector.onTouchEvent(event);
                            return false;
                        }
                    };
                    activity.addTouchInterceptor(touchListener);
                }
            }
        });
    }

    @Override
    public void setOpen(boolean open) {
        setOpenState(open);
    }

    @Override
    public void setPanelWidth(int width) {
        this.panelWidth = width;
    }

    @Override
    public void showOptions(View anchor, List<NewDocTypes> options, String title) {
        LinearLayout list = createOptionsLayout(options, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewDocTypes type = (NewDocTypes) v.getTag();
                callback.onOptionSelected(type);
                popup.dismiss();
            }
        }, title);

        NestedScrollView scroll = new NestedScrollView(activity);
        scroll.addView(list);
        // The returned window is kept so that an option click can dismiss it.
        popup = PopupHelper.showPopup(anchor, scroll);
    }

    @Override
    public void showAlert() {
        new AlertDialog.Builder(activity)
                .setMessage(ResourceIds.alertMessage)
                .setPositiveButton(ResourceIds.alertButtonText, null)
                .create().show();
    }
}
