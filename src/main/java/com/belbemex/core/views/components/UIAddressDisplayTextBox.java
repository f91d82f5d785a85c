/*
 * Text display made of a ScrollView wrapping a single UIBaseTextBox label. The constructor reads
 * font, colour, border, scroll and placeholder values from XML attributes and stores them in
 * fields, falling back to resource strings for missing colours and placeholder text. The font and
 * placeholder setters push a value to the label, and the numeric ones then read the label's own
 * value back, so the getters report what the label holds. A scrollingEnabled flag gates touch
 * handling for this layout.
 */
package com.belbemex.core.views.components;


import com.belbemex.core.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.belbemex.core.ResourceIds;
import com.belbemex.core.views.text.UIBaseTextBox;

public class UIAddressDisplayTextBox extends LinearLayout {
    private UIBaseTextBox label;
    private float sizeOfFont;
    private int fontWeightValue;
    private String fontColour;
    private String backgroundColour;
    private int borderWeight;
    private boolean disableScroll;
    private String placeholderText;
    private float placeholderTextFontSize;
    private int placeholderTextWeight;
    private String placeholderTextColour;
    private Paint linePaint = new Paint();
    /**
     * Separate from disableScroll, and this is the flag the touch overrides check.
     */
    private boolean scrollingEnabled = true;

    public UIAddressDisplayTextBox(Context context) {
        this(context, null);
    }

    public String getBackgroundColour() {
        return backgroundColour;
    }

    public int getBorderWeight() {
        return borderWeight;
    }

    public boolean getDisableScroll() {
        return disableScroll;
    }

    public String getFontColour() {
        return fontColour;
    }

    public int getFontWeightValue() {
        return fontWeightValue;
    }

    public UIBaseTextBox getLabel() {
        return label;
    }

    public String getPlaceholderText() {
        return placeholderText;
    }

    public String getPlaceholderTextColour() {
        return placeholderTextColour;
    }

    public float getPlaceholderTextFontSize() {
        return placeholderTextFontSize;
    }

    public int getPlaceholderTextWeight() {
        return placeholderTextWeight;
    }

    public float getSizeOfFont() {
        return sizeOfFont;
    }

    public UIAddressDisplayTextBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read through the theme with no default style attribute or style resource, so only the
        // attrs and the theme supply values.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UIAddressDisplayTextBox, 0, 0);
        try {
            sizeOfFont = typedArray.getFloat(R.styleable.UIAddressDisplayTextBox_sizeOfFont, 15.0f);
            // Weight is stored as an int code with default 2, the same default as the placeholder
            // weight.
            fontWeightValue = typedArray.getInt(R.styleable.UIAddressDisplayTextBox_fontWeight, 2);
            fontColour = typedArray.getString(R.styleable.UIAddressDisplayTextBox_fontColour);

            if (fontColour == null) {
                fontColour = getResources().getString(ResourceIds.deepGray);
            }

            // May stay null, because unlike the font and placeholder colours it has no resource
            // fallback.
            backgroundColour = typedArray.getString(R.styleable.UIAddressDisplayTextBox_backgroundColour);
            borderWeight = typedArray.getInt(R.styleable.UIAddressDisplayTextBox_borderWeight, 0);
            disableScroll = typedArray.getBoolean(R.styleable.UIAddressDisplayTextBox_disableScroll, false);
            placeholderText = typedArray.getString(R.styleable.UIAddressDisplayTextBox_placeholderText);

            if (placeholderText == null) {
                placeholderText = getResources().getString(ResourceIds.addressDisplayPlaceholder);
            }

            placeholderTextFontSize = typedArray.getFloat(R.styleable.UIAddressDisplayTextBox_placeholderTextFontSize, 15.0f);
            placeholderTextWeight = typedArray.getInt(R.styleable.UIAddressDisplayTextBox_placeholderTextWeight, 2);
            placeholderTextColour = typedArray.getString(R.styleable.UIAddressDisplayTextBox_placeholderTextColour);

            if (placeholderTextColour == null) {
                placeholderTextColour = getResources().getString(ResourceIds.maxGray);
            }
        }
        finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            typedArray.recycle();
        }

        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The label is built with the view's context and placed inside the scroll view, which is
        // the only child added here.
        label = new UIBaseTextBox(getContext());
        scrollView.addView(label);
        addView(scrollView);
    }

    /**
     * Only stored. The label is not updated here.
     */
    public void setBorderWeight(int borderWeight) {
        this.borderWeight = borderWeight;
    }

    public void setDisableScroll(boolean disableScroll) {
        this.disableScroll = disableScroll;
    }

    public void setFontColour(String fontColour) {
        label.setFontColour(fontColour);
        this.fontColour = fontColour;
    }

    public void setFontWeightValue(Integer fontWeightValue) {
        label.setFontWeight(fontWeightValue);
        // Read back from the label rather than taken from the argument, so the getter returns the
        // label's value, which may differ from what was passed.
        this.fontWeightValue = label.getFontWeightValue();
    }

    public void setPlaceholderText(String placeholderText) {
        label.setPlaceholderText(placeholderText);
        this.placeholderText = placeholderText;
    }

    public void setPlaceholderTextColour(String placeholderTextColors) {
        // Stored before the label is updated, the reverse of the order in setFontColour. Both
        // leave the field and the label holding the same string.
        placeholderTextColour = placeholderTextColors;
        label.setPlaceholderTextColour(placeholderTextColors);
    }

    public void setPlaceholderTextFontSize(Float placeholderTextFontSize) {
        label.setPlaceholderTextFontSize(placeholderTextFontSize);
        this.placeholderTextFontSize = label.getPlaceholderTextFontSize();
    }

    public void setPlaceholderTextWeight(Integer placeholderTextWeight) {
        label.setPlaceholderTextWeight(placeholderTextWeight);
        this.placeholderTextWeight = label.getPlaceholderTextWeight();
    }

    public void setSizeOfFont(float sizeOfFont) {
        label.setSizeOfFont(sizeOfFont);
        this.sizeOfFont = label.getSizeOfFont();
    }

    /**
     * Takes effect on the next touch event, and nothing else is changed.
     */
    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, this layout never intercepts and leaves events to its children.
        return scrollingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is gated, so later events in a gesture always reach the superclass.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(event);
        }

        if (scrollingEnabled) {
            return super.onTouchEvent(event);
        }
        else {
            // Returning false on the down event tells the framework this view does not want the
            // rest of the gesture.
            return false;
        }
    }
}
