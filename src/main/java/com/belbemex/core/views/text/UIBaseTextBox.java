/*
 * Wraps one UITruncatableEditText in a view stub and forwards most view, text and styling calls to
 * it. Many style setters also copy the change onto an ExpandingTextOverlay builder (decorator), so
 * an overlay built later matches, and onto an already built overlay (observer). When the edit text
 * reports a non-zero truncate mode, the touch-intercept container is told to pass touches to the
 * edit text. A click then builds the overlay from the builder if needed and shows it. Errors are
 * kept as message-to-criticality pairs, folded into one border state for the edit text and echoed
 * as overlay labels.
 */
package com.belbemex.core.views.text;


import com.belbemex.core.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.widget.TextViewCompat;

import com.belbemex.core.ResourceIds;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.TouchInterceptor;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.models.hub.HubLayout;
import com.belbemex.core.views.CustomizedViewStub;
import com.belbemex.core.views.containers.HubLayoutView;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ComponentController;
import unnamed.LinkSpan;
import unnamed.TextLinkifier;

public class UIBaseTextBox extends CustomizedViewStub implements UITruncatableEditText.TruncateModeListener, TextLinkifier.UrlClickListener {

    /**
     * The overlay that is actually shown, either passed to setObserver or built lazily from
     * decorator on the first click of truncated text; once set, the style setters update it
     * directly.
     */
    protected ExpandingTextOverlay observer;
    /**
     * Created by attachDecorator and fed by the style setters, so an overlay built from it carries
     * the settings made so far; setObserver clears it.
     */
    private ExpandingTextOverlay.Builder decorator;
    /**
     * Holds the last value given to setEditable; applyErrorState changes the edit text's border
     * only while this is true.
     */
    protected boolean editable;

    /**
     * Replaced whenever setEditable builds a new instance; every forwarding method targets
     * whichever instance is current.
     */
    protected UITruncatableEditText editText;
    /**
     * Read by onTruncateModeChanged and isSummaryTile; while it is null, truncate-mode changes
     * leave touch handling alone.
     */
    private TouchInterceptor touchInterceptContainer;

    /**
     * Read only when setTextValue runs, so turning detection on later does not relink text that is
     * already set.
     */
    private boolean detectUrls;
    private TextLinkifier.UrlClickListener urlClickListener;

    /**
     * Shared by setAlignment and setVAlignment: setAlignment resets it to 0 before adding a
     * horizontal flag, while setVAlignment adds a vertical flag on top, so call setAlignment first
     * to keep both.
     */
    private int gravityFlags = 0;
    private String alignment;
    private String verticalAlignment;
    private String placeholderText;
    protected String label;
    /**
     * Keys are error messages and values say whether the error is critical; adding the same
     * message again overwrites its criticality.
     */
    private HashMap<CharSequence, Boolean> errorMap = new HashMap<>();

    public UIBaseTextBox(Context context) {
        this(context, null);
    }

    /**
     * The alignment and placeholder read here are only stored; gravity and hint reach the edit
     * text once setAlignment or setPlaceholderText runs.
     */
    public UIBaseTextBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.uiBaseTextBox, 0, 0);

        alignment = attributes.getString(R.styleable.uiBaseTextBox_textAlignment);
        if (alignment == null) {
            alignment = getResources().getString(ResourceIds.lib_uitextbox_textalignment_default);
        }

        placeholderText = attributes.getString(R.styleable.uiBaseTextBox_placeholderText);
        if (placeholderText == null) {
            placeholderText = getResources().getString(ResourceIds.lib_uitextbox_placeholderText_default);
        }

        // Vertical alignment comes from the resource default, not from the XML attributes.
        verticalAlignment = getResources().getString(ResourceIds.lib_uitextbox_textVAlignment_default);

        // The TypedArray is recycled only after both reads, because it must not be used once
        // recycled.
        attributes.recycle();
        label = "Label";

        // editText is still null here, so this creates the first edit text and attaches it as the
        // content view.
        this.setEditable(false);
    }

    /**
     * True only when the container is a HubLayoutView whose controller's model is exactly 1 by 1;
     * a 2 by 1 model or a missing controller gives false.
     */
    private boolean isSummaryTile() {
        if (touchInterceptContainer instanceof HubLayoutView) {
            ComponentController controller = ((HubLayoutView) touchInterceptContainer).getController();
            if (controller != null) {
                HubLayout model = (HubLayout) controller.getModel();
                if (model.getHeight() == 1 && model.getWidth() == 1) {
                    LogUtil.debug(UIBaseTextBox.class, "onTruncateModeChanged: popup disabled for 1x1 summary tile");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Installed by onTruncateModeChanged and ignored while the mode is 0; the overlay is built
     * once from the builder and then reused, and the isShowing check avoids showing it twice.
     */
    private void onEditTextClicked(View v) {
        if (editText.getCurrentTruncateMode() != 0) {
            if (observer == null && decorator != null) {
                observer = decorator.build();
            }

            if (observer != null && !observer.isShowing()) {
                observer.show();
            }
        }
    }

    /**
     * The first critical value found ends the scan, so a map holding one critical and one
     * non-critical message yields the critical state. An empty map refreshes the border rather
     * than setting a state.
     */
    private void applyErrorState() {
        // 12303: no errors, 12302: only non-critical errors, 12301: at least one critical error
        int state = 12303;
        if (!errorMap.isEmpty()) {
            state = 12302;
            for (boolean value : errorMap.values()) {
                if (value) {
                    state = 12301;
                    break;
                }
            }
        }

        // When the box is not editable, the computed state never reaches the edit text.
        if (editable) {
            if (state == 12303) {
                getTruncatableEditText().refreshBorder();
            } else {
                getTruncatableEditText().setState(state);
            }
        }
    }

    /**
     * The linkifier receives this object in setTextValue, so link clicks come here; they are
     * dropped while no listener is set.
     */
    @Override
    public void onUrlClicked(String url) {
        if (urlClickListener != null) {
            urlClickListener.onUrlClicked(url);
        }
    }

    /**
     * Called by the edit text once attachDecorator has registered this object. Mode 0, or a 1x1
     * summary tile, removes the edit text from the container's exceptions; any other mode adds it
     * back and installs the click handler that opens the overlay.
     */
    @Override
    public void onTruncateModeChanged(int newMode) {
        if (touchInterceptContainer != null) {
            if (newMode == 0 || isSummaryTile()) {
                touchInterceptContainer.removeExceptionView(editText);
            } else {
                touchInterceptContainer.addExceptionView(editText, true);
                editText.setOnClickListener(clickListener);
            }
        }
    }

    @Override
    public void clearFocus() {
        editText.clearFocus();
    }

    @Override
    public View getContentView() {
        return editText;
    }

    /**
     * Updates the map before recomputing the state, so the new error already counts; the label
     * reaches the overlay only if one exists.
     */
    public void addError(CharSequence error, boolean isCritical) {
        errorMap.put(error, isCritical);
        applyErrorState();
        if (observer != null) {
            observer.addLabel(error.toString(), isCritical);
        }
    }

    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    /**
     * Clearing decorator makes onEditTextClicked show this overlay rather than build one; passing
     * null leaves neither, so clicks open nothing until attachDecorator runs again.
     */
    public void setObserver(ExpandingTextOverlay observer) {
        decorator = null;
        this.observer = observer;
    }

    public String getAlignment() {
        return (alignment);
    }

    /**
     * Returns the live map rather than a copy, and changes made through it do not recompute the
     * border state.
     */
    public HashMap<CharSequence, Boolean> getErrorMap() {
        return errorMap;
    }

    public int getFontWeightValue() {
        return editText.getFontWeight();
    }

    @Override
    public boolean getGlobalVisibleRect(Rect r, Point p) {
        return editText.getGlobalVisibleRect(r, p);
    }

    public int getLineHeight() {
        return editText.getLineHeight();
    }

    public TextPaint getPaint() {
        return editText.getPaint();
    }

    public int getPaintFlags() {
        return editText.getPaintFlags();
    }

    public float getPlaceholderTextFontSize() {
        return editText.getPlaceholderFontSize();
    }

    public int getPlaceholderTextWeight() {
        return editText.getPlaceholderFontWeight();
    }

    public float getSizeOfFont() {
        return editText.getFontSize();
    }

    public String getTextValue() {
        if (editable) {
            //noinspection ConstantConditions
            return editText.getText().toString();
        }

        return editText.getText().toString();
    }

    public UITruncatableEditText getTextView() {
        return editText;
    }

    public int getTextViewWidth() {
        return editText.getWidth();
    }

    protected UITruncatableEditText getTruncatableEditText() {
        return editText;
    }

    @Override
    public int getVisibility() {
        return editText.getVisibility();
    }

    /**
     * With an empty map, applyErrorState takes the refreshBorder path when the box is editable.
     */
    public void clearErrors() {
        errorMap.clear();
        applyErrorState();
        if (observer != null) {
            observer.clearLabels();
        }
    }

    /**
     * Removal matches keys by equals and hashCode, so it finds an entry that was added with an
     * equal String.
     */
    public void removeError(String label) {

        errorMap.remove(label);
        applyErrorState();
        if (observer != null) {
            observer.removeLabel(label);
        }
    }

    public void setTextPadding(int start, int top, int end, int bottom) {
        editText.setPaddingRelative(start, top, end, bottom);
    }

    /**
     * insets go to the border and the overlay, while padding is applied to all four sides; for
     * example (2, 8) gives the edit text 8 on every side.
     */
    public void setPaddingAll(int insets, int padding) {
        editText.setBorderInsets(insets, padding);
        editText.setPadding(padding, padding, padding, padding);
        if (decorator != null) {
            decorator.setPadding(insets, padding);
        }
        if (observer != null) {
            observer.setPadding(insets, padding);
        }
    }

    /**
     * The same four resource ids set as drawables are passed to the builder and the overlay as
     * margins.
     */
    public void setCompoundDrawableIds(int left, int top, int right, int bottom) {
        editText.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        if (decorator != null) {
            decorator.setMargins(left, top, right, bottom);
        }
        if (observer != null) {
            observer.setMargins(left, top, right, bottom);
        }
    }

    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        editText.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    /**
     * A second call with true keeps the existing builder and its settings. Passing false drops the
     * builder but keeps the truncate-mode registration and any overlay already built. The builder
     * holds the current editText, so call this after setEditable.
     */
    public void attachDecorator(boolean isEnabled, FrameLayout container) {
        if (isEnabled && decorator == null) {
            decorator = new ExpandingTextOverlay.Builder(container, editText, false);
            getTruncatableEditText().setOnTruncateModeChangedListener(this);
        } else if (!isEnabled) {
            decorator = null;
        }
    }

    public void setDoNotTruncate(boolean isDNT) {
        getTruncatableEditText().setDoNotTruncate(isDNT);
    }

    /**
     * The existing edit text is kept when its isCompact() equals the requested value. Otherwise a
     * new one replaces it, and settings, listeners and text applied to the old one are lost, so
     * configure the box after this call.
     */
    public void setEditable(boolean isEditable) {
        editable = isEditable;
        if (editText == null || getTruncatableEditText().isCompact() != isEditable) {
            editText = new UITruncatableEditText(getContext(), isEditable);
            attachContentView();
        }
    }

    public void setAutoSizeTextTypeWithDefaults(int autoSizeTextType) {
        TextViewCompat.setAutoSizeTextTypeWithDefaults(editText, autoSizeTextType);
    }

    @Override
    public void setBackground(Drawable background) {
        editText.setBackground(background);
    }

    @Override
    public void setBackgroundColor(int color) {
        editText.setBackgroundColor(color);
    }

    public void setGravity(int gravity) {
        editText.setGravity(gravity);
    }

    public void setEllipsize(TextUtils.TruncateAt where) {
        editText.setEllipsize(where);
    }

    /**
     * Filters reach a built overlay but not the builder.
     */
    public void setFilters(InputFilter[] filters) {
        editText.setFilters(filters);
        if (observer != null) {
            observer.setFilters(filters);
        }
    }

    @Override
    public void setFocusable(boolean isFocusable) {
        super.setFocusable(isFocusable);
        editText.setFocusable(isFocusable);
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
        if (decorator != null) {
            decorator.setInputType(inputType);
        }
        if (observer != null) {
            observer.setInputType(inputType);
        }
    }

    public void setIsItalic(boolean isItalic) {
        editText.setItalic(isItalic);
        if (decorator != null) {
            decorator.setItalic(isItalic);
        }
        if (observer != null) {
            observer.setItalic(isItalic);
        }
    }

    public void setIsMonospace(boolean isMonospace) {
        editText.setIsMonospace(isMonospace);
        if (decorator != null) {
            decorator.setMonospace(isMonospace);
        }
        if (observer != null) {
            observer.setMonospace(isMonospace);
        }
    }

    public void setKeyListener(KeyListener input) {
        editText.setKeyListener(input);
    }

    public void setMaxHeight(int maxHeight) {
        editText.setMaxHeight(maxHeight);
    }

    public void setMaxLines(int maxLines) {
        editText.setMaxLines(maxLines);
    }

    public void setMaxWidth(int maxWidth) {
        editText.setMaxWidth(maxWidth);
    }

    public void setMinHeight(int minHeight) {
        editText.setMinHeight(minHeight);
    }

    public void setMinLines(int minLines) {
        editText.setMinLines(minLines);
    }

    public void setMinWidth(int minWidth) {
        editText.setMinWidth(minWidth);
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        editText.setMinimumHeight(minHeight);
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        editText.setMinimumWidth(minWidth);
    }

    public void setMovementMethod(MovementMethod movement) {
        editText.setMovementMethod(movement);
        if (decorator != null) {
            decorator.setMovementMethod(movement);
        }
        if (observer != null) {
            observer.setMovementMethod(movement);
        }
    }

    /**
     * A null listener is ignored, so this method cannot remove a listener that is already set.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        if (l != null) {
            editText.setOnClickListener(l);
        }
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        editText.setOnFocusChangeListener(l);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setOnTouchListener(View.OnTouchListener l) {
        editText.setOnTouchListener(l);
    }

    public void setOnUrlClickedListener(TextLinkifier.UrlClickListener urlClickListener) {
        this.urlClickListener = urlClickListener;

        if (decorator != null) {
            decorator.setUrlClickListener(urlClickListener);
        }

        if (observer != null) {
            observer.setUrlClickListener(urlClickListener);
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        editText.setPadding(left, top, right, bottom);
    }

    public void setPaintFlags(int flags) {
        editText.setPaintFlags(flags);
    }

    public void setSingleLineMode() {
        editText.setSingleLine();
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return editText.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * The overlay receives the flag as its enter-submits setting; the builder is not updated.
     */
    public void setSingleLine(boolean singleLine) {
        editText.setSingleLine(singleLine);
        if (observer != null) {
            observer.setEnterSubmits(singleLine);
        }
    }

    public void setTextColor(int value) {
        editText.setTextColor(value);
        if (decorator != null) {
            decorator.setTextColour(value);
        }
    }

    public void setTypeface(Typeface typeface) {
        editText.setTypeface(typeface);
    }

    /**
     * A null argument reuses the stored vertical alignment, and matching ignores case. "stretch"
     * maps to centre-vertical, and unknown values add no flag. The builder and overlay get the raw
     * argument, which may be null or mixed case.
     */
    public void setVAlignment(String vAlignment) {
        if (vAlignment != null) {
            verticalAlignment = vAlignment.toLowerCase();
        }

        switch (verticalAlignment) {
            case "center":
                gravityFlags |= Gravity.CENTER_VERTICAL;
                break;
            case "stretch":
                gravityFlags |= Gravity.CENTER_VERTICAL;
                break;
            case "bottom":
                gravityFlags |= Gravity.BOTTOM;
                break;
            case "top":
                gravityFlags |= Gravity.TOP;
                break;
            default:
                break;
        }

        editText.setGravity(gravityFlags);
        invalidate();
        requestLayout();

        if (decorator != null) {
            decorator.setVerticalAlignment(vAlignment);
        }
        if (observer != null) {
            observer.setVerticalAlignment(vAlignment);
        }
    }

    /**
     * Any value other than VISIBLE also hides a built overlay; making the box visible again does
     * not reopen it.
     */
    @Override
    public void setVisibility(int visibility) {
        editText.setVisibility(visibility);
        if (visibility != VISIBLE && observer != null) {
            observer.hide();
        }
    }

    /**
     * A null argument reuses the stored alignment, the constructor default at first. For example
     * "Center" becomes Gravity.CENTER, which also centres vertically, and "justify" falls back to
     * LEFT. The builder and overlay get the raw argument.
     */
    public void setAlignment(String alignment) {
        if (alignment != null) {
            this.alignment = alignment.toLowerCase();
        }

        gravityFlags = 0;
        switch (this.alignment) {
            case "left":
                gravityFlags |= Gravity.LEFT;
                break;
            case "right":
                gravityFlags |= Gravity.RIGHT;
                break;
            case "center":
                gravityFlags |= Gravity.CENTER;
                break;
            case "justify":
                gravityFlags |= Gravity.LEFT;
                break;
            default:
                break;
        }

        editText.setGravity(gravityFlags);
        invalidate();
        requestLayout();

        if (decorator != null) {
            decorator.setAlignment(alignment);
        }
        if (observer != null) {
            observer.setAlignment(alignment);
        }
    }

    /**
     * Null, blank, or strings the parser returns null for change nothing on the edit text, the
     * builder or the overlay.
     */
    public void setBackgroundColor(String color) {
        if (color == null || color.trim().isEmpty()) {
            return;
        }

        Integer cValue = ValueParser.parseColorOrNull(color);
        if (cValue != null) {
            editText.setBackgroundColor(cValue);
            if (decorator != null) {
                decorator.setBackgroundColour(cValue);
            }
            if (observer != null) {
                observer.setBackgroundColour(cValue);
            }
        }
    }

    public void setDetectURLs(boolean detect) {
        this.detectUrls = detect;

        if (decorator != null) {
            decorator.setDetectUrls(detect);
        }
        if (observer != null) {
            observer.setDetectUrls(detect);
        }
    }

    /**
     * false does nothing and does not undo earlier scrolling. true replaces any movement method
     * set before with a scrolling one.
     */
    public void setDoNotWrapContent(boolean isNowrap) {
        if (isNowrap) {
            editText.setHorizontallyScrolling(true);
            editText.setHorizontalScrollBarEnabled(true);
            editText.setMovementMethod(new ScrollingMovementMethod());
            editText.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);

            if (decorator != null) {
                decorator.enableScrolling();
            }
            if (observer != null) {
                observer.setDoNotWrapContent(true);
            }
        }
    }

    /**
     * The edit text gets the parsed int, while the builder and overlay receive the hex string as
     * given.
     */
    public void setFontColour(String hex) {
        editText.setTextColor(ValueParser.parseColor(hex));
        if (decorator != null) {
            decorator.setFontColour(hex);
        }
        if (observer != null) {
            observer.setFontColour(hex);
        }
    }

    /**
     * A null weight leaves the edit text unchanged but is still passed on to the builder and the
     * overlay.
     */
    public void setFontWeight(Integer weight) {
        if (weight != null) {
            editText.setFontWeight(weight);
        }
        if (decorator != null) {
            decorator.setFontWeight(weight);
        }
        if (observer != null) {
            observer.setFontWeight(weight);
        }
    }

    /**
     * A null value keeps the previous placeholder for the hint, yet the raw value, which may be
     * null, is passed on.
     */
    public void setPlaceholderText(String value) {
        if (value != null) {
            placeholderText = value;
        }

        editText.setHint(placeholderText);
        if (decorator != null) {
            decorator.setPlaceholderText(value);
        }
        if (observer != null) {
            observer.setPlaceholderText(value);
        }
    }

    /**
     * A colour that parses to 0 is ignored entirely; 0 as an ARGB int is fully transparent black.
     */
    public void setPlaceholderTextColour(String color) {
        int pValue = ValueParser.parseColor(color);
        if (pValue == 0) {
            return;
        }

        editText.setHintTextColor(pValue);
        if (decorator != null) {
            decorator.setPlaceholderColour(color);
        }
        if (observer != null) {
            observer.setPlaceholderColour(color);
        }
    }

    public void setPlaceholderTextFontSize(Float pValue) {
        // As with setFontWeight, a null size leaves the edit text unchanged.
        if (pValue != null) {
            editText.setPlaceholderFontSize(pValue);
        }
        if (decorator != null) {
            decorator.setPlaceholderFontSize(pValue);
        }
        if (observer != null) {
            observer.setPlaceholderFontSize(pValue);
        }
    }

    public void setPlaceholderTextWeight(Integer pValue) {
        if (pValue != null) {
            editText.setPlaceholderFontWeight(pValue);
        }
        if (decorator != null) {
            decorator.setPlaceholderFontWeight(pValue);
        }
        if (observer != null) {
            observer.setPlaceholderFontWeight(pValue);
        }
    }

    /**
     * Like setFontWeight, a null size changes only the builder and the overlay.
     */
    public void setSizeOfFont(Float pValue) {
        if (pValue != null) {
            editText.setFontSize(pValue);
        }
        if (decorator != null) {
            decorator.setFontSize(pValue);
        }
        if (observer != null) {
            observer.setFontSize(pValue);
        }
    }

    /**
     * Applied to the edit text only, unlike setSizeOfFont, which also updates the builder and the
     * overlay.
     */
    public void setTextSize(float pValue) {
        editText.setTextSize(pValue);
    }

    /**
     * When detection is on, found links are applied with this object as click listener; if none
     * are found, the plain value is set. hasLinks is checked on the shared linkifier just after
     * findLinks. The second link-movement argument is true only when no overlay exists and the
     * edit text is single-line.
     */
    public void setTextValue(CharSequence value) {
        if (detectUrls) {
            TextLinkifier linkifier = TextLinkifier.getInstance();
            ArrayList<LinkSpan> links = linkifier.findLinks(value);

            if (links != null) {
                CharSequence result = linkifier.applyLinks(links, value, editText, this);
                editText.setText(result);
            } else {
                editText.setText(value);
            }

            if (linkifier.hasLinks()) {
                TextLinkifier.setLinkMovement(editText,
                        (observer == null && editText.isSingleLine()));

                if (decorator != null) {
                    decorator.setRefocusOnShow(true);
                }
                if (observer != null) {
                    observer.setRefocusOnShow(true);
                }
            }
        } else {
            editText.setText(value);
        }
    }

    /**
     * Stores the container used when the truncate mode changes and passes it to the builder and
     * the overlay.
     */
    public void setTouchInterceptContainer(TouchInterceptor callback) {
        touchInterceptContainer = callback;
        if (decorator != null) {
            decorator.setCallback(callback);
        }
        if (observer != null) {
            observer.setCallback(callback);
        }
    }


    // region - Click Listener
    private final OnClickListener clickListener = this::onEditTextClicked;
    // endregion

    public void setTruncatable(boolean isTruncatable) {
        // Forwarded only to the edit text; the builder and the overlay are not told.
        editText.setTruncatable(isTruncatable);
    }
}
