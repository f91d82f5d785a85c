/*
 * Builds a custom button frame that inflates one of three layouts (plain, filled or outlined),
 * then styles its label, background and two optional images. inflateLayout must run before the
 * other methods, because it binds the container, label and image views that they use, and it
 * records whether a background colour becomes a fill or a border. setLabel hands its styling on to
 * limitTextLines, which waits for the button to have a laid-out size and then caps the label's
 * line count.
 */
package com.belbemex.core.views.components.button;


import com.belbemex.core.R;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.ui.TypefaceCache;
import com.belbemex.core.helpers.ui.ViewUtils;

public class UIButton extends FrameLayout {

    /**
     * Set by inflateLayout; applyBackground uses it to decide whether the colour fills the
     * container or only tints its border.
     */
    private boolean filled;
    private ImageView firstImage;
    private ImageView secondImage;
    private TextView labelView;
    /**
     * The last image chosen by selectImage; it stays null until case 1 or 2 has run, and a later
     * default case leaves it unchanged.
     */
    private ImageView visibleImage;
    private LinearLayout contentLayout;

    public UIButton(Context context) {
        super(context);
        // Puts the selectable background from ViewUtils in the foreground, so it sits above the
        // content that inflateLayout adds later.
        setForeground(ViewUtils.getSelectableBackground(context));
    }

    /**
     * Looks up the views of the layout just inflated; it must follow each inflate, because
     * removeAllViews discards the previous views.
     */
    private void bindViews() {
        contentLayout = (LinearLayout) findViewById(R.id.button_container);
        labelView = (TextView) findViewById(R.id.button_label);
        firstImage = (ImageView) findViewById(R.id.button_image_one);
        secondImage = (ImageView) findViewById(R.id.button_image_two);
    }

    /**
     * Applies the label's text, colour, size and typeface on the label's thread,
     * then limits the number of visible text lines.
     * */
    public void setLabel(final ButtonLabel label) {
        // Posting runs the styling later on the label's thread, after any work already queued,
        // rather than immediately.
        labelView.post(new Runnable() {
            @Override
            public void run() {
                labelView.setText(label.getText());
                labelView.setTextColor(label.getColor());
                labelView.setTextSize((float) label.getTextSize());
                labelView.setTypeface(TypefaceCache.getTypeface(getContext(), label.getFontId()));
                // Called after the text and font are set, since limitTextLines measures with the
                // label's current paint.
                limitTextLines();
            }
        });
    }

    /**
     * plain takes precedence over filled; otherwise true picks the filled layout and false the
     * outlined one. Old children are removed first, so repeated calls do not stack layouts.
     */
    public void inflateLayout(boolean filled, boolean plain) {
        this.filled = filled;
        removeAllViews();
        if (plain) {
            inflate(getContext(), R.layout.ui_button_plain, this);
        } else if (filled) {
            inflate(getContext(), R.layout.ui_button_filled, this);
        } else {
            inflate(getContext(), R.layout.ui_button_outlined, this);
        }
        bindViews();
    }

    public void applyBackground(int color, int borderSize) {
        // The container's background must be a GradientDrawable or this cast fails; a container
        // with no background is skipped.
        GradientDrawable background = (GradientDrawable) contentLayout.getBackground();

        if (background != null) {
            // mutate gives this button its own drawable state, so recolouring does not change
            // other views that share the same resource drawable.
            background = (GradientDrawable) background.mutate();
            if (filled) {
                background.setColor(color);
            } else {
                background.setStroke(borderSize, color);
            }
        }
    }

    /**
     * Each call registers one more layout listener, and it removes itself only once the button has
     * a non-zero size, so it may run on several layout passes first.
     */
    public void limitTextLines() {
        final ViewTreeObserver observer = labelView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int viewHeight = UIButton.this.getHeight();
                int viewWidth = UIButton.this.getWidth();

                if (viewHeight > 0 && viewWidth > 0) {
                    labelView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    //Calculate available text width
                    String labelText = labelView.getText().toString();
                    // Five pixels are reserved; for example, a 200 px wide button leaves 195 px
                    // for a single line of text.
                    int horizontalPadding = 5;
                    int availableWidth = viewWidth - horizontalPadding;

                    //Measure full text width
                    TextPaint labelPaint = labelView.getPaint();
                    // The paint is given the label's current size and typeface so that measureText
                    // matches what is drawn.
                    labelPaint.setTextSize(labelView.getTextSize());
                    labelPaint.setTypeface(labelView.getTypeface());
                    float labelFullWidth = labelPaint.measureText(labelText);
                    Paint.FontMetrics fontMetrics = labelView.getPaint().getFontMetrics();

                    //Set max line limit based on available height
                    if (labelFullWidth > availableWidth) {
                        float labelLineHeight = fontMetrics.bottom - fontMetrics.top + fontMetrics.leading;
                        // viewHeight is divided by a float, so for example 100 px at 30 px per
                        // line gives 3.33, which is floored to 3 lines.
                        int availableLineCount = (int) Math.floor(viewHeight / (labelLineHeight));
                        availableLineCount = availableLineCount == 0 ? 1 : availableLineCount; //Line count can not be zero
                        labelView.setMaxLines(availableLineCount);
                        labelView.setEllipsize(TextUtils.TruncateAt.END);
                    }
                } else {
                    // The button is not sized yet, so the listener stays registered and tries
                    // again on the next layout pass.
                    LogUtil.warn(UIButton.class, "setMaxAllowedTextLines: size is still 0, continue next time");
                }
            }
        });
    }

    public void setLabelVisible(boolean visible) {
        if (visible) {
            labelView.setVisibility(VISIBLE);
        } else {
            labelView.setVisibility(GONE);
        }
    }

    public ImageView getVisibleImage() {
        return visibleImage;
    }

    /**
     * 1 shows only the first image and 2 only the second; any other id hides both.
     */
    public void selectImage(int id) {
        switch (id) {
            case 1: { //Image one selected
                secondImage.setVisibility(GONE);
                firstImage.setVisibility(VISIBLE);
                visibleImage = firstImage;
                break;
            }
            case 2: { //Image two selected
                secondImage.setVisibility(VISIBLE);
                firstImage.setVisibility(GONE);
                visibleImage = secondImage;
                break;
            }
            default: {
                secondImage.setVisibility(GONE);
                firstImage.setVisibility(GONE);
            }
        }
    }

    /**
     * Holds label styling values: the field textSize holds the text that getText returns, while
     * size holds the number that getTextSize returns.
     */
    public static class ButtonLabel {

        private double size;
        private CharSequence textSize;
        private int color;
        private int fontId;

        public ButtonLabel(CharSequence labelText, int color, double textSize, int fontId) {
            this.textSize = labelText;
            this.color = color;
            this.size = textSize;
            this.fontId = fontId;
        }

        public double getTextSize() {
            return size;
        }

        public CharSequence getText() {
            return textSize;
        }

        public int getColor() {
            return color;
        }

        int getFontId() {
            return fontId;
        }
    }

}
