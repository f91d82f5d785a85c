/*
 * Shows a temporary, growable copy of an anchor edit field above the screen content, inside a
 * given FrameLayout, so long text can be seen and edited beyond the anchor's own bounds. The
 * constructor builds a multi-line text box and places its field inside an elevated white
 * LinearLayout wrapper. show() copies the anchor's text and selection in, adds and positions the
 * wrapper, focuses it and registers a touch interceptor that hides it on outside touches. Every
 * edit in the overlay is written back to the anchor, and scroll and layout callbacks from the
 * anchor's view tree move the overlay or hide it. A static set of weak references lets each show()
 * hide every other overlay first, and hide() detaches the interceptor and removes the wrapper 300
 * ms later.
 */
package com.belbemex.core.views.text;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.transition.TransitionManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.KeyboardHelper;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.TouchInterceptor;
import com.belbemex.core.helpers.ui.ViewReparentTransition;
import com.belbemex.core.helpers.ui.ViewUtils;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.CorePortalBaseActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import unnamed.TextLinkifier;
import unnamed.TextLinkifier.UrlClickListener;

/*
  Creates a view which temporarily overlaps an UITruncatableEditText, inheriting its current text and expanding to accommodate it
 */
public class ExpandingTextOverlay implements  TextWatcher, ViewTreeObserver.OnScrollChangedListener, View.OnKeyListener, View.OnAttachStateChangeListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * FrameLayout that hosts the wrapper; its screen position is subtracted from the anchor's to
     * turn screen coordinates into wrapper margins.
     */
    private final FrameLayout container;
    /**
     * Field the overlay covers; it supplies the text, selection, size and position, and gets every
     * overlay edit back in afterTextChanged.
     */
    private final UITruncatableEditText anchorEditText;
    /**
     * Text box built in the constructor; most style setters forward to it, and its text view
     * becomes editText.
     */
    private final UIBaseTextBox textBox;
    private final UITruncatableEditText editText;
    /**
     * Vertical container holding editText first and any label views below it; its FrameLayout
     * margins place the overlay in the container.
     */
    private final LinearLayout wrapper;
    private final boolean editable;
    /**
     * True from show() until hide(); updateSize, updatePosition and the delayed removal all check
     * it.
     */
    private boolean showing;
    /**
     * When true, onKey consumes Enter key events.
     */
    private boolean enterSubmits;
    /**
     * Read by show(); when true, a touch interceptor is registered that hides the overlay on
     * touches outside the field.
     */
    private boolean dismissOnTouch = true;
    /**
     * When true, show() runs TextLinkifier.linkify on the overlay field before copying the
     * anchor's text in.
     */
    private boolean refocusOnShow = false;
    private TouchInterceptor callback;

    /**
     * Keyed by label text, so adding the same label twice creates only one view, and removeLabel
     * can find it by text.
     */
    private final HashMap<CharSequence, TextView> labelViews = new HashMap<>();

    /**
     * Holds every constructed overlay weakly, so the static set does not keep an overlay alive;
     * cleared references are pruned in hideOtherOverlays.
     */
    private static final HashSet<WeakReference<ExpandingTextOverlay>> instances = new HashSet<>();

    /**
     * Built lazily on the first show() that needs it and reused by later shows.
     */
    private CorePortalBaseActivity.TouchInterceptor touchInterceptor;
    /**
     * Activity the interceptor is currently registered with; non-null means registered, and hide()
     * unregisters it and clears this field.
     */
    private CorePortalBaseActivity interceptorActivity;

    /**
     * Runs on each global layout of the anchor's tree and repositions without resizing;
     * updatePosition requests layout only when a margin changes, so this does not loop.
     */
    @Override
    public void onGlobalLayout() {
        updatePosition(false);
    }
    

    /**
     * Collects optional settings in boxed fields that stay null until set; build() applies only
     * the ones that were set, after the overlay has created its own text box.
     */
    public static class Builder {
        private Float fontSize;
        private String placeholderText;
        private String placeholderColour;
        private MovementMethod movementMethod;
        private UrlClickListener urlClickListener;
        private Float placeholderFontSize;
        private Integer placeholderFontWeight;
        private String fontColour;
        private View.OnFocusChangeListener focusListener;
        private Integer inputType;
        private Integer fontWeight;
        private Integer textColour;
        private String alignment;
        private String verticalAlignment;
        private boolean detectUrls;
        private TouchInterceptor callback;
        private Integer backgroundColour;
        private Integer paddingHorizontal;
        private Integer paddingVertical;

        private int marginLeft;
        private int marginTop;
        private int marginRight;
        private int marginBottom;
        private Boolean italic;
        private Boolean monospace;
        private Boolean enterSubmits;
        private Boolean doNotWrapContent;
        private Boolean dismissOnTouch = true;
        private final FrameLayout container;
        private final UITruncatableEditText editText;
        private final boolean editable;
        private Boolean refocusOnShow;

        public Builder(FrameLayout container, UITruncatableEditText editText, boolean editable) {
            this.container = container;
            this.editText = editText;
            this.editable = editable;
        }

        /**
         * The settings are applied to the new overlay, so they style its field rather than the
         * anchor. detectUrls is applied only when true, and padding only when both values were
         * given.
         */
        public ExpandingTextOverlay build() {
            ExpandingTextOverlay overlay = new ExpandingTextOverlay(container, editText, editable);

            if (focusListener != null) overlay.setOnFocusChangeListener(focusListener);
            if (placeholderFontSize != null) overlay.setPlaceholderFontSize(placeholderFontSize);
            if (placeholderFontWeight != null) overlay.setPlaceholderFontWeight(placeholderFontWeight);
            if (placeholderColour != null) overlay.setPlaceholderColour(placeholderColour);
            if (fontColour != null) overlay.setFontColour(fontColour);
            if (fontWeight != null) overlay.setFontWeight(fontWeight);
            if (textColour != null) overlay.setTextColour(textColour);
            if (fontSize != null) overlay.setFontSize(fontSize);
            if (placeholderText != null) overlay.setPlaceholderText(placeholderText);
            if (inputType != null) overlay.setInputType(inputType);
            if (alignment != null) overlay.setAlignment(alignment);
            if (verticalAlignment != null) overlay.setVerticalAlignment(verticalAlignment);
            if (enterSubmits != null) overlay.setEnterSubmits(enterSubmits);
            if (dismissOnTouch != null) overlay.setDismissOnTouch(dismissOnTouch);
            if (italic != null) overlay.setItalic(italic);
            if (monospace != null) overlay.setMonospace(monospace);
            if (doNotWrapContent != null) overlay.setDoNotWrapContent(doNotWrapContent);
            if (backgroundColour != null) overlay.setBackgroundColour(backgroundColour);
            if (paddingHorizontal != null && paddingVertical != null) overlay.setPadding(paddingHorizontal, paddingVertical);
            if (refocusOnShow != null) overlay.setRefocusOnShow(refocusOnShow);
            if (detectUrls) overlay.setDetectUrls(detectUrls);
            if (urlClickListener != null) overlay.setUrlClickListener(urlClickListener);
            if (movementMethod != null) overlay.setMovementMethod(movementMethod);

            // Stored on the overlay through setCallback.
            if (callback != null) overlay.setCallback(callback);

            // Applied even when setMargins was never called, in which case all four values are
            // zero.
            overlay.setMargins(marginLeft, marginTop, marginRight, marginBottom);

            return overlay;
        }

        public void setAlignment(String alignment) {
            this.alignment = alignment;
        }

        /**
         * Unlike the other setters, this also colours the anchor field immediately; the stored
         * value reaches the overlay in build().
         */
        public void setBackgroundColour(int colour) {
            backgroundColour = colour;
            editText.setBackgroundColor(colour);
        }

        public void setPadding(int paddingHorizontal, int paddingVertical) {
            this.paddingHorizontal = paddingHorizontal;
            this.paddingVertical = paddingVertical;
        }

        public void setMargins(int left, int top, int right, int bottom) {
            marginLeft = left;
            marginTop = top;
            marginRight = right;
            marginBottom = bottom;
        }

        public void setDetectUrls(boolean detectUrls) {
            this.detectUrls = detectUrls;
        }

        /**
         * Changes the anchor field at once to scroll horizontally, and marks doNotWrapContent so
         * build() attaches the horizontal scroll touch listener to the overlay field.
         */
        public void enableScrolling() {
            doNotWrapContent = true;

            editText.setHorizontallyScrolling(true);
            editText.setHorizontalScrollBarEnabled(true);
            editText.setMovementMethod(new ScrollingMovementMethod());
            editText.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        }

        public void setFontColour(String fontColour) {
            this.fontColour = fontColour;
        }

        public void setFontWeight(Integer fontWeight) {
            this.fontWeight = fontWeight;
        }

        public void setTextColour(int textColour) {
            this.textColour = textColour;
        }

        public void setItalic(boolean italic) {
            this.italic = italic;
        }

        public void setMonospace(boolean monospace) {
            this.monospace = monospace;
        }

        public void setMovementMethod(MovementMethod movementMethod) {
            this.movementMethod = movementMethod;
        }

        public void setUrlClickListener(UrlClickListener urlClickListener) {
            this.urlClickListener = urlClickListener;
        }

        public void setPlaceholderText(String placeholderText) {
            this.placeholderText = placeholderText;
        }

        public void setPlaceholderColour(String placeholderColour) {
            this.placeholderColour = placeholderColour;
        }

        public void setPlaceholderFontSize(Float placeholderFontSize) {
            this.placeholderFontSize = placeholderFontSize;
        }

        public void setPlaceholderFontWeight(Integer placeholderFontWeight) {
            this.placeholderFontWeight = placeholderFontWeight;
        }

        public void setFontSize(Float fontSize) {
            this.fontSize = fontSize;
        }

        public void setInputType(int inputType) {
            this.inputType = inputType;
        }

        public void setCallback(TouchInterceptor callback) {
            this.callback = callback;
        }

        public void setRefocusOnShow(boolean refocusOnShow) {
            this.refocusOnShow = refocusOnShow;
        }

        public void setVerticalAlignment(String verticalAlignment) {
            this.verticalAlignment = verticalAlignment;
        }
    }

    /**
     * Builds the overlay's own text box, moves its field into the wrapper and hooks the anchor's
     * attach state. Nothing is shown until show() is called.
     */
    public ExpandingTextOverlay(FrameLayout container, UITruncatableEditText anchorEditText, boolean editable) {
        this.editable = editable;
        this.container = container;
        this.anchorEditText = anchorEditText;

        instances.add(new WeakReference<>(this));

        this.textBox = new UIBaseTextBox(container.getContext());
        this.textBox.setEditable(editable);
        this.textBox.attachDecorator(false, container);
        this.textBox.setSingleLine(false);
        // A high line cap with single-line off lets the overlay field grow to fit the anchor's
        // full text.
        this.textBox.setMaxLines(1000);
        this.editText = this.textBox.getTextView();
        this.editText.setTruncatable(false);
        this.editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The overlay listens to its own field: text changes are pushed back to the anchor, and
        // key events go to onKey for Enter handling.
        this.editText.addTextChangedListener(this);
        this.editText.setOnKeyListener(this);

        this.wrapper = new LinearLayout(container.getContext());
        this.wrapper.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.wrapper.setOrientation(LinearLayout.VERTICAL);
        // A white background plus elevation 10 with a bounds outline draws the wrapper as a
        // shadowed card above the container's other children.
        this.wrapper.setBackgroundColor(Color.WHITE);
        // Animates the wrapper when label views are added or removed.
        this.wrapper.setLayoutTransition(new LayoutTransition());
        // A clickable view consumes the touches it receives, so taps on the wrapper's empty areas
        // do not fall through to views beneath.
        this.wrapper.setClickable(true);

        this.wrapper.setOutlineProvider(ViewOutlineProvider.BOUNDS);
        this.wrapper.setElevation(10);

        // Always draw the editText;
        ViewParent editTextParent = this.editText.getParent();
        // A view can have only one parent, and addView throws IllegalStateException for a view
        // that already has one, so the field is detached from wherever the text box put it.
        if (editTextParent != null) ((ViewGroup) editTextParent).removeView(this.editText);
        this.wrapper.addView(this.editText);
        this.editText.bringToFront();

        // The scroll and global layout listeners are registered and removed as the anchor attaches
        // and detaches.
        anchorEditText.addOnAttachStateChangeListener(this);
    }

    /**
     * Sizes the overlay field from the anchor. In compact mode the field is at least the anchor's
     * size and at most as wide as the space to the right of the anchor in its parent. Otherwise
     * the anchor is measured against the screen width and that measured size is given to the field
     * under a delayed reparent transition.
     */
    private void updateSize() {
        if (!showing) return;

        if (this.editText.isCompact()) {
            int anchorWidth = this.anchorEditText.getWidth();
            int anchorHeight = this.anchorEditText.getHeight();

            this.editText.setMinimumWidth(anchorWidth);
            this.editText.setMinimumHeight(anchorHeight);

            ViewGroup anchorParent = (ViewGroup) this.anchorEditText.getParent();

            int desiredWidth;
            if (this.anchorEditText.getMaxLines() == 1) {
                // Single-line: the available width runs from the anchor's left edge to its
                // parent's right edge. Measuring with AT_MOST caps the text's natural width there.
                // For example, a parent 1000 px wide with the anchor at 200 gives a cap of 800,
                // and text needing 500 px gives 500.
                desiredWidth = anchorParent.getWidth() - this.anchorEditText.getLeft();

                anchorEditText.measure(
                        View.MeasureSpec.makeMeasureSpec(desiredWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.UNSPECIFIED
                );

                desiredWidth = anchorEditText.getMeasuredWidth();
            } else {
                // Multi-line: the anchor is measured at least 300 px wide, or at its current width
                // if that is larger.
                desiredWidth = Math.max(anchorWidth, 300);

                anchorEditText.measure(
                        View.MeasureSpec.makeMeasureSpec(desiredWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.UNSPECIFIED
                );

                int texboxHeight = anchorEditText.getMeasuredHeight();
            }

            // The overlay is never narrower than the anchor; a measured 500 px against a 600 px
            // anchor becomes 600.
            if (desiredWidth < anchorWidth) {
                desiredWidth = anchorWidth;
            }

            // Whatever the text needs, the field cannot extend past the parent's right edge.
            this.editText.setMaxWidth(anchorParent.getWidth() - this.anchorEditText.getLeft());

            ViewGroup.LayoutParams params = this.editText.getLayoutParams();
            ViewGroup.LayoutParams wrapperParams = this.wrapper.getLayoutParams();

            if (this.anchorEditText.getMaxLines() == 1) {
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            } else {
                wrapperParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                wrapperParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            }

            // The wrapper's width is set to the computed width in both branches, after the
            // branch-specific params above.
            wrapperParams.width = desiredWidth;

            // The params objects were changed in place rather than passed to setLayoutParams, so a
            // layout request is needed for them to take effect.
            this.editText.requestLayout();
        } else {

            // Non-compact: the anchor is measured with the full screen width as its cap and no
            // height limit, so its measured size is the size its whole text needs.
            int screenWidth = ViewUtils.getScreenSize(anchorEditText.getContext()).x;

            anchorEditText.measure(
                    View.MeasureSpec.makeMeasureSpec(
                            screenWidth,
                            View.MeasureSpec.AT_MOST
                    ),
                    View.MeasureSpec.UNSPECIFIED
            );

            int fieldWidth = this.anchorEditText.getMeasuredWidth();
            int fieldHeight = this.anchorEditText.getMeasuredHeight();

            // beginDelayedTransition records the current scene, so the layout param changes below
            // animate with ViewReparentTransition over the container.
            TransitionManager.beginDelayedTransition(
                container,
                new ViewReparentTransition(this.anchorEditText, this.wrapper, this.container)
            );

            // resize editText
            ViewGroup.LayoutParams params = this.editText.getLayoutParams();
            params.width = fieldWidth;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.editText.setLayoutParams(params);
            // The field's maximum width and minimum height follow the measured anchor, so short
            // text still fills the anchor's height.
            this.editText.setMaxWidth(fieldWidth);
            this.editText.setMinHeight(fieldHeight);
        }
    }

    public void setMovementMethod(MovementMethod movementMethod) {
        this.textBox.setMovementMethod(movementMethod);
    }

    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        this.editText.setOnFocusChangeListener(listener);
    }

    public void setUrlClickListener(UrlClickListener urlClickListener) {
        this.textBox.setOnUrlClickedListener(urlClickListener);
    }

    // AKA hint
    public void setPlaceholderText(String placeholderText) {
        this.textBox.setPlaceholderText(placeholderText);
    }

    public void setPlaceholderColour(String placeholderColour) {
        this.textBox.setPlaceholderTextColour(placeholderColour);
    }

    public void setPlaceholderFontSize(Float placeholderFontSize) {
        this.textBox.setPlaceholderTextFontSize(placeholderFontSize);
    }

    public void setPlaceholderFontWeight(Integer placeholderFontWeight) {
        this.textBox.setPlaceholderTextWeight(placeholderFontWeight);
    }

    public void setEnterSubmits(boolean enterSubmits) {
        this.enterSubmits = enterSubmits;
    }

    public void setFontSize(Float fontSize) {
        this.textBox.setSizeOfFont(fontSize);
    }

    public void setTextColour(int textColour) {
        this.textBox.setTextColor(textColour);
    }

    public void setText(String text) {
        this.editText.setText(text);
    }

    public void setCallback(TouchInterceptor callback) {
        this.callback = callback;
    }

    public void setRefocusOnShow(boolean refocusOnShow) {
        this.refocusOnShow = refocusOnShow;
    }

    public void setVerticalAlignment(String verticalAlignment) {
        this.textBox.setVAlignment(verticalAlignment);;
    }

    /**
     * Hides every other overlay first. A full setup runs when the overlay is not showing or its
     * wrapper is no longer in the container; otherwise it only refocuses. If show() comes within
     * 300 ms of hide(), showing is false, so setup runs, the still-present wrapper is not added
     * twice, and the pending removal then finds showing true and skips.
     */
    public void show() {
        hideOtherOverlays(this);

        if (!showing || this.container.indexOfChild(this.wrapper) == -1) {
            showing = true;

            // The text listener is taken off while the anchor's text is copied in, so the copy
            // does not reach afterTextChanged and get written back to the anchor.
            this.editText.removeTextChangedListener(this);
            if (refocusOnShow) {
                TextLinkifier.linkify(this.editText, false);
            }
            this.editText.setText(this.anchorEditText.getText());
            this.editText.addTextChangedListener(this);

            try {
                // The anchor's selection is mirrored so the cursor stays where it was; an
                // exception here is logged and does not stop show().
                this.editText.selectRange(this.anchorEditText.getSelectionStart(), this.anchorEditText.getSelectionEnd());
            } catch (Exception e) {
                LogUtil.logException(this, e);
            }

            this.container.setVisibility(View.VISIBLE);
            if (this.container.indexOfChild(this.wrapper) == -1) this.container.addView(this.wrapper);
            // Positioned only after the wrapper is in the container, with a size update, so the
            // field's width is known before the clipping checks run.
            this.updatePosition(true);

            this.editText.requestFocus();

            KeyboardHelper.showKeyboard(this.editText);

            if (dismissOnTouch) {
                // The interceptor is registered on the current activity, which must be a
                // CorePortalBaseActivity, or the cast below throws ClassCastException. No activity
                // means no interceptor.
                CoreBaseActivity currentActivity = CoreApplication.getCurrentActivity();
                if (currentActivity != null) {
                    if (touchInterceptor == null) {
                        touchInterceptor = new CorePortalBaseActivity.TouchInterceptor() {
                            // Used for read-only overlays: only a completed single tap outside the
                            // field hides the overlay, so drags and scrolls outside do not dismiss
                            // it.
                            GestureDetector gestureDetector = new GestureDetector(currentActivity, new GestureDetector.SimpleOnGestureListener() {
                                @Override
                                public boolean onSingleTapUp(MotionEvent e) {
                                    Rect rect = new Rect();

                                    editText.getGlobalVisibleRect(rect);

                                    // Raw coordinates are compared with the field's global visible
                                    // rectangle; returning true consumes the tap that caused the
                                    // hide.
                                    if (!rect.contains((int)e.getRawX(), (int)e.getRawY())) {
                                        hide();
                                        return true;
                                    }

                                    return false;
                                }
                            });

                            @Override
                            public boolean onInterceptTouchEvent(MotionEvent event) {
                                // Editable overlays hide on the first ACTION_DOWN outside the
                                // field and consume it. Read-only overlays return whatever the
                                // gesture detector decides.
                                if (editable) {
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        Rect rect = new Rect();

                                        editText.getGlobalVisibleRect(rect);

                                        if (!rect.contains((int)event.getRawX(), (int)event.getRawY())) {
                                            hide();
                                            return true;
                                        }
                                    }
                                } else {
                                    return gestureDetector.onTouchEvent(event);
                                }

                                // Touches inside the field, and non-down events on editable
                                // overlays, return false so they reach the views as usual.
                                return false;
                            }
                        };
                    }

                    // Registered on each full show; hide() removes it, so registrations are
                    // paired.
                    interceptorActivity = (CorePortalBaseActivity)currentActivity;
                    interceptorActivity.addTouchInterceptor(touchInterceptor);
                }
            }
        } else {
            // Already showing and attached, so only the focus is restored.
            this.editText.requestFocus();
        }
    }

    /**
     * Turns the anchor's screen position into wrapper margins within the container, then moves the
     * overlay left as needed to keep it on screen. Optionally resizes first.
     */
    public void updatePosition(boolean updateSize) {
        if (!showing) return;

        if (updateSize) this.updateSize();

        /*
            Recalculate the bounds of the overlay
         */
        // get anchor bounds
        int[] anchorCoords = new int[2];
        this.anchorEditText.getLocationOnScreen(anchorCoords);


        int[] containerCoords = new int[2];
        this.container.getLocationOnScreen(containerCoords);

        // The width comes from the field's layout params, which updateSize sets.
        int overlayWidth = this.editText.getLayoutParams().width;

        int left = anchorCoords[0] - containerCoords[0];

        // prevent clipping on right
        int screenWidth = ViewUtils.getScreenSize(this.anchorEditText.getContext()).x;
        // Right-edge clipping example: screen 1080, anchor at x 900, overlay 400 wide, container
        // at x 0. Since 900 + 400 > 1080, left becomes 1080 - 400 - 0 = 680.
        if (anchorCoords[0] + overlayWidth > screenWidth) {
            left = screenWidth - overlayWidth - containerCoords[0];
        }

        // prevent clipping on left
        if (left < -containerCoords[0]) {
            left = -containerCoords[0];
        }

        // update overlay layout params
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.wrapper.getLayoutParams();
        // The vertical margin is the anchor's screen y minus the container's, so the overlay's top
        // lines up with the anchor's.
        if (params.leftMargin != left || params.topMargin != (anchorCoords[1] - containerCoords[1])) {
            params.leftMargin = left;
            params.topMargin = anchorCoords[1] - containerCoords[1];

            // requestLayout triggers this method, so don't do it needlessly
            this.wrapper.requestLayout();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Each edit is copied straight into the anchor, so the anchor holds the current text when
        // the overlay hides.
        this.anchorEditText.setText(this.editText.getText());
        try {
            // Labels are given the field's current width; any exception is logged so the text sync
            // above is not undone.
            for (TextView label : this.labelViews.values()) {
                label.setWidth(this.editText.getWidth());
            }
        } catch (Exception e) {
            LogUtil.logException(this, e);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // count characters are replaced by after new ones, so after < count means a
        // deletion. Deleting one character from "ab" (1 > 0, length 2) gives the placeholder the
        // anchor's text style. Deleting the last character of "a" (length 1) restores the
        // placeholder's own style, so the hint that reappears in the now empty field uses
        // placeholder sizing.
        if (after < count && charSequence.chars().count() > 1) {
            this.textBox.setPlaceholderTextFontSize(this.anchorEditText.getFontSize());
            this.textBox.setPlaceholderTextWeight(this.anchorEditText.getFontWeight());
        } else {
            textBox.setPlaceholderTextFontSize(this.anchorEditText.getPlaceholderFontSize());
            textBox.setPlaceholderTextWeight(this.anchorEditText.getPlaceholderFontWeight());
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

    /**
     * Passes the label to the text box on every call, but creates a view only for text not already
     * present. Error labels are red and others orange, and they sit below the field because it was
     * added to the vertical wrapper first.
     */
    public void addLabel(String label, boolean isError) {
        this.textBox.addError(label, isError);

        if (!this.labelViews.containsKey(label)) {
            TextView labelView = new TextView(this.container.getContext());
            labelView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            labelView.setPadding(10, 10, 10, 10);
            labelView.setTextColor(isError ? Color.RED : Color.parseColor("#FFA200"));
            labelView.setText(label);
            this.labelViews.put(label, labelView);
            this.wrapper.addView(labelView);
        }
    }

    /**
     * Removes each label from the text box, the wrapper and the map.
     */
    public void clearLabels() {
        this.textBox.clearErrors();

        Iterator<Map.Entry<CharSequence, TextView>> it = this.labelViews.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<CharSequence, TextView> entry = it.next();

            // The iterator's own remove drops the entry during the loop without a
            // ConcurrentModificationException.
            this.wrapper.removeView(entry.getValue());

            it.remove();
        }
    }


    /*
        Hides the overlay
     */
    public void hide() {
        // showing is cleared at once, so a repeated hide returns early. The wrapper stays in the
        // container for another 300 ms before removal, unless the overlay is shown again.
        if (!showing) return;
        showing = false;

        // The interceptor leaves with the overlay, so presses outside reach the screen again.
        if (interceptorActivity != null) {
            interceptorActivity.removeTouchInterceptor(touchInterceptor);
            interceptorActivity = null;
        }

        // Posted on the container, so the removal runs on its UI thread after the delay.
        this.container.postDelayed(() -> {
                if (!showing) ExpandingTextOverlay.this.removeFromContainer();
        }, 300);
    }

    /**
     * Exceptions from the removal are printed, not thrown, and the anchor is asked to lay out
     * again afterwards.
     */
    private void removeFromContainer() {
        try {
            this.container.removeView(this.wrapper);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.anchorEditText.requestLayout();
    }

    public UITruncatableEditText getEditText() {
        return editText;
    }

    /**
     * Fills the caller's rectangle with the wrapper's visible area in global coordinates.
     */
    public void getVisibleBounds(Rect bounds) {
        this.wrapper.getGlobalVisibleRect(bounds);
    }


    /*
        Returns true if overlay is showing
 */
    public boolean isShowing() {
        return showing;
    }

    /**
     * Removes the label from the text box and, if a view exists for it, from the wrapper; unknown
     * labels leave the wrapper unchanged.
     */
    public void removeLabel(String label) {
        textBox.removeError(label);

        TextView labelView = this.labelViews.remove(label);
        if (labelView != null) this.wrapper.removeView(labelView);
    }

    /**
     * Returning true consumes the event before the field handles it, so when enterSubmits is set,
     * Enter key events (down and up) insert nothing. Other keys pass through.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return this.enterSubmits && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
    }

    public void setAlignment(String alignment) {
        this.textBox.setAlignment(alignment);
    }

    public void setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
    }

    /**
     * Colours both the overlay field and the anchor, so they match while the overlay covers it.
     */
    public void setBackgroundColour(int colour) {
        textBox.getTextView().setBackgroundColor(colour);
        anchorEditText.setBackgroundColor(colour);
    }

    /**
     * The same two values set the field's border insets and the text box's padding.
     */
    public void setPadding(int paddingHorizontal, int paddingVertical) {
        this.editText.setBorderInsets(paddingHorizontal, paddingVertical);
        this.textBox.setPaddingAll(paddingHorizontal, paddingVertical);
    }

    /**
     * The four values are passed, in left, top, right, bottom order, to the text box's
     * setCompoundDrawableIds.
     */
    public void setMargins(int marginLeft, int marginTop, int marginRight, int marginBottom) {
        this.textBox.setCompoundDrawableIds(marginLeft, marginTop, marginRight, marginBottom);
    }

    public void setDetectUrls(boolean detectUrls) {
        this.textBox.setDetectURLs(detectUrls);
    }

    /**
     * The horizontal scroll touch listener is attached only when the value is true; passing false
     * afterwards leaves an attached listener in place.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setDoNotWrapContent(boolean doNotWrapContent) {
        this.textBox.setDoNotWrapContent(doNotWrapContent);
        if (doNotWrapContent) {
            this.editText.setOnTouchListener(horizontalScrollTouchListener);
        }
    }

    public void setFilters(InputFilter[] filters) {
        this.textBox.setFilters(filters);
    }

    public void setFontColour(String fontColour) {
        this.textBox.setFontColour(fontColour);
    }

    public void setFontWeight(Integer fontWeight) {
        this.textBox.setFontWeight(fontWeight);
    }

    public void setInputType(int inputType) {
        // The multi-line flag is OR'd into any input type, so the overlay field keeps wrapping
        // onto several lines.
        this.textBox.setInputType(inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    public void setItalic(boolean italic) {
        this.textBox.setIsItalic(italic);
    }

    // Intentionally does nothing
    public void setLineMode(int lineMode) {}

    public void setMonospace(boolean monospace) {
        this.textBox.setIsMonospace(monospace);
    }


    /**
     * Keeps horizontal drags in the field while letting the parent take vertical ones. On down the
     * parent may not intercept; on each move the distance since the last event decides. A move of
     * dx 12 and dy 3 keeps the drag, while dx 2 and dy 9, or equal distances, free the parent.
     * Returning false lets the field handle every touch itself.
     */
    private final View.OnTouchListener horizontalScrollTouchListener = new View.OnTouchListener() {
        private float mLastTouchX;
        private float mLastTouchY;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            ViewParent parentView = v.getParent();
            // A field with no parent has no one to ask, so the touch is left unhandled.
            if (parentView == null)
                return false;
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    mLastTouchX = x;
                    mLastTouchY = y;
                    parentView.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float mDx = Math.abs(x - mLastTouchX);
                    float mDy = Math.abs(y - mLastTouchY);
                    mLastTouchX = x;
                    mLastTouchY = y;
                    parentView.requestDisallowInterceptTouchEvent(mDy < mDx);
                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting the finger hands interception back to the parent.
                    parentView.requestDisallowInterceptTouchEvent(false);
            }
            return false;
        }
    };

    @Override
    public void onScrollChanged() {
        // getGlobalVisibleRect returns false when no part of the anchor is visible, so the overlay
        // hides once the anchor scrolls fully out of view and otherwise follows it.
        Rect rect = new Rect();

        if (this.anchorEditText.getGlobalVisibleRect(rect)) {
            updatePosition(false);
        } else {
            hide();
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Each attach adds both listeners and each detach removes them, so the anchor's view tree
        // does not keep calling this overlay after it detaches.
        ViewTreeObserver observer = this.anchorEditText.getViewTreeObserver();

        observer.addOnScrollChangedListener(this);

        observer.addOnGlobalLayoutListener(this);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        ViewTreeObserver observer = this.anchorEditText.getViewTreeObserver();

        observer.removeOnScrollChangedListener(this);

        observer.removeOnGlobalLayoutListener(this);
    }

    /**
     * Hides every live overlay except the one given; passing null hides them all. The loop runs
     * over a copy because cleared references are removed from the live set during it, which would
     * otherwise throw ConcurrentModificationException.
     */
    public static void hideOtherOverlays(ExpandingTextOverlay exception) {
        HashSet<WeakReference<ExpandingTextOverlay>> instancesCopy = new HashSet<>(instances);

        for (WeakReference<ExpandingTextOverlay> instance : instancesCopy) {
            ExpandingTextOverlay overlay = instance.get();
            if (overlay == null) {
                instances.remove(instance);
            } else{
                if (overlay != exception) overlay.hide();
            }
        }
    }
}
