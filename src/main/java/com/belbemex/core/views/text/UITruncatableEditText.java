/*
 * An EditText that notices when its laid-out text overflows the view and masks the overflow by
 * painting a gradient-faded copy of its own background over the text, plus an ellipsis marker.
 * onLayout rebuilds a view-sized offscreen bitmap and gradient shader for the current overflow
 * mode. onDraw draws the background, the text through super, then that overlay, then a border and
 * a bottom scroll bar. When doNotTruncate is set and the text overflows, a centered label is drawn
 * instead of the text. Font size and typeface switch between placeholder and text settings as the
 * text empties or fills.
 */
package com.belbemex.core.views.text;


import com.belbemex.core.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.belbemex.core.helpers.ui.BitmapLoader;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.helpers.ui.TypefaceCache;

import androidx.core.graphics.ColorUtils;

@SuppressLint("ViewConstructor")
public class UITruncatableEditText extends BaseEditText {
    private static final int placeholderColor = Color.parseColor("#a6a6a6");
    public static final int defaultTextColor = Color.parseColor("#A8A8A8");

    /**
     * Slack in pixels for the multi-line overflow check, computed once at class load with integer
     * division; for example 15 px for 5 dp gives 7.
     */
    private static final int truncateTolerance = DensityScaler.dpToPx(5) / 2;
    private boolean singleLine;
    private final Paint placeholderPaint;
    private final Rect textBounds;
    private final StateButtonDrawable backgroundDrawable;

    private boolean truncatable = true;
    private float fontSize = 12;
    private int fontWeight = 2;

    private float placeholderFontSize = 12;
    private int placeholderFontWeight = 2;

    private boolean italic;
    private boolean monospace;
    private boolean doNotTruncate;
    /**
     * View-sized offscreen target for the overlay, rebuilt in updateTruncateShader on every
     * layout; it stays null until a layout with positive width and height.
     */
    private Bitmap truncateBitmap;
    private Canvas truncateCanvas;

    /**
     * Holds the gradient shader; with DST_IN, drawing it keeps destination pixels only where the
     * gradient is opaque, scaled by its alpha.
     */
    private final Paint maskPaint;

    /**
     * Last mode returned by getTruncateMode, kept so the listener fires only on a change.
     */
    private int currentTruncateMode = 0;

    private final Bitmap ellipsisIcon;
    private final Paint pointsPaint;
    private final boolean compact;
    private UITruncatableEditText.TruncateModeListener truncateModeListener;
    private Typeface cachedTypeface;
    /**
     * Combined weight the cached typeface was fetched for; -1 means nothing is cached yet.
     */
    private int cachedFontWeight = -1;

    public UITruncatableEditText(Context context, boolean compact) {
        super(context, null, compact);
        this.compact = compact;

        backgroundDrawable = new StateButtonDrawable(getContext());
        // Compact fields show their background even without truncation; onDraw re-sets this state
        // on every draw.
        backgroundDrawable.setEnabledState(compact);
        setBackground(backgroundDrawable);

        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        placeholderPaint = new Paint();
        placeholderPaint.setColor(defaultTextColor);
        placeholderPaint.setTextSize(32.0f);
        placeholderPaint.setTextAlign(Paint.Align.CENTER);
        placeholderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        textBounds = new Rect();

        // The override below always passes null, so the platform ellipsis never runs and the fade
        // overlay is the only truncation display.
        setEllipsize(null);

        ellipsisIcon = BitmapLoader.decodeResource(getContext(), R.drawable.truncateIndicator, DensityScaler.dpToPx(15), DensityScaler.dpToPx(6));
        pointsPaint = new Paint();
    }

    private float getMaxLineWidth() {
        float result = 0;

        Layout layout = getLayout();
        if (layout != null) {
            if (isSingleLine()) {
                result = layout.getLineWidth(0);
            } else {
                int lineCount = getLineCount();
                if (lineCount > 0) {
                    for (int i = 0; i < lineCount; i++) {
                        float lineWidth = layout.getLineWidth(i);
                        if (lineWidth > result) {
                            result = lineWidth;
                        }
                    }
                }
            }
        }

        return result;
    }

    public int getCurrentTruncateMode() {
        return currentTruncateMode;
    }

    // 0 - no truncation, 1 - vertical fade, 2 - horizontal fade
    private int getTruncateMode() {
        // Recomputed on each call; onDraw, drawFade and updateTruncateShader each call it, so the
        // result follows the latest layout and size.
        Layout layout = getLayout();
        int result = 0;

        if (truncatable && layout != null) {
            if(isSingleLine()){
                // A single line is cut off horizontally as soon as it is wider than the view.
                result = (layout.getLineWidth(0)>getWidth()) ? 2 : 0;
            }else{
                // The text fits if the last line's bottom is within the height plus the tolerance.
                if (layout.getLineBottom(layout.getLineCount() - 1) <= getHeight() + truncateTolerance) {
                    result = 0;
                } else if(getHeight() <= getLineHeight() * 1.5f || getLineCount() == 1){
                    result = 2;
                }else{
                    result = 1;
                }
            }
        }

        // The listener sees only transitions, even though this runs several times per frame.
        if(currentTruncateMode != result){
            if(truncateModeListener != null){
                truncateModeListener.onTruncateModeChanged(result);
            }

            currentTruncateMode = result;
        }
        return result;
    }

    /**
     * Strokes a rounded rectangle inset by half the stroke width, so the whole stroke lies inside
     * the clip. For example, a stroke of 2 over a clip from 0 to 100 gives a path from 1 to 99;
     * the top edge uses 0 rather than the clip top.
     */
    private void drawBorder (Canvas canvas) {
        if (backgroundDrawable.getStrokeWidth() > 0) {
            int strokeWidth = backgroundDrawable.getStrokeWidth();
            Rect clipBounds = canvas.getClipBounds();
            int left = clipBounds.left;
            int right = clipBounds.right;
            int bottom = clipBounds.bottom;

            float newLeft = left + strokeWidth / 2.0f;
            float newTop = strokeWidth / 2.0f;
            float newRight = right - strokeWidth / 2.0f;
            float newBottom = bottom - strokeWidth / 2.0f;

            StateButtonDrawable.RoundedRectPath path = new StateButtonDrawable.RoundedRectPath(
                    newLeft,
                    newTop,
                    newRight,
                    newBottom,
                    StateButtonDrawable.CORNER_RADIUS,
                    StateButtonDrawable.CORNER_RADIUS,
                    true, true, true, true);


            canvas.save();

            Paint tempPaint = new Paint();
            tempPaint.setStyle(Paint.Style.STROKE);
            tempPaint.setStrokeWidth(strokeWidth);
            int color = backgroundDrawable.getCurrentColor();
            // A current color of 0 (fully transparent) falls back to the drawable's custom color.
            if (color == 0) {
                color = backgroundDrawable.getCustomColor();
            }
            tempPaint.setColor(color);

            canvas.drawPath(path, tempPaint);

            canvas.restore();
        }
    }

    /**
     * Draws a 7 px bar along the bottom as a horizontal scroll indicator: its width is the visible
     * share of the widest line and its position follows the scroll offset.
     */
    private void  drawFade(Canvas canvas) {
        int width = canvas.getWidth();
        float maxLineWidth = getMaxLineWidth();

        boolean needFade = isHorizontalScrollBarEnabled() && maxLineWidth > width;

        boolean truncating = getTruncateMode() != 0;

        // Skipped while the doNotTruncate label is shown, or while a truncation overlay is drawn.
        if (isDoNotTruncate() && truncating) {
            needFade = false;
        }

        if (truncating && truncateBitmap != null) {
            needFade = false;
        }

        if (needFade) {
            Rect clipBounds = canvas.getClipBounds();
            int left = clipBounds.left;
            int right = clipBounds.right;

            canvas.save();
            Paint maskPaint = new Paint();

            // Color chain: current color, then the custom color if a stroke exists, else the fixed
            // placeholder gray.
            int color = backgroundDrawable.getCurrentColor();
            if (color == 0) {
                if (backgroundDrawable.getStrokeWidth() > 0) {
                    color = backgroundDrawable.getCustomColor();
                } else {
                    color = placeholderColor;
                }
            }


            maskPaint.setColor(color);

            // For example, a width of 100, a widest line of 400 and a scroll of 0 give k = 0.25
            // and a bar from 0 to 25. At a scroll of 300 the clip is 300–400, so the bar runs from
            // 375 to 400.
            float k = width / maxLineWidth;

            int newLeft = Math.round((float) left + (left * k));
            int newRight = Math.round((float) right - (maxLineWidth - right) * k);

            Rect tempDst = new Rect(newLeft, getHeight() - 7, newRight, getHeight());
            canvas.drawRect(tempDst,maskPaint);
            canvas.restore();
        }
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getFontSizeFor(boolean placeholder) {
        return (placeholder) ? getPlaceholderFontSize() : getFontSize();
    }

    public Typeface getTypefaceFor(boolean placeholder) {
        int weight = getFontWeightFor(placeholder);
        // Only one typeface is cached, so switching between placeholder and text weights refetches
        // it each time.
        if (cachedTypeface == null || cachedFontWeight != weight) {
            cachedTypeface = TypefaceCache.getTypeface(getContext(), weight);
            cachedFontWeight = weight;
        }
        return cachedTypeface;
    }


    public int getFontWeight() {
        return fontWeight;
    }

    /**
     * Italic and monospace are folded into the weight key passed to TypefaceCache; for example,
     * weight 2 with both set gives 17.
     */
    public int getFontWeightFor (boolean placeholder) {
        int weight = (placeholder) ? getPlaceholderFontWeight() : getFontWeight();
        if (italic) {
            weight += 5;
        }
        if (monospace) {
            weight += 10;
        }
        return weight;
    }

    public float getPlaceholderFontSize() {
        return placeholderFontSize;
    }

    public int getPlaceholderFontWeight() {
        return placeholderFontWeight;
    }

    private void updateTruncateShader() {
        if (!truncatable) {
            return;
        }

        Layout layout = getLayout();
        int baseLine;
        // Before a layout exists, the text size stands in for the first baseline.
        if (layout != null)
            baseLine = layout.getLineBaseline(0);
        else
            baseLine = (int) getTextSize();

        TextPaint paint = getPaint();
        float symbolWidth;

        if (paint != null)
            symbolWidth = paint.measureText("...");
        else
            symbolWidth = 150;

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // A zero-sized view keeps the previous bitmap and shader.
        if (viewWidth > 0 && viewHeight > 0) {
            truncateBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            truncateCanvas = new Canvas(truncateBitmap);

            int mode = getTruncateMode();
            LinearGradient shader = null;

            switch (mode) {
                case 1: {
                    // Vertical mask: transparent above from, opaque below to. For example, a
                    // baseline of 20 and a height of 200 give from = 0.7 and to = 0.95, so the
                    // bottom rows of text fade into the background.
                    float from = (1.0f - (3.0f * baseLine / viewHeight));
                    float to = (1.0f - ((baseLine * 0.5f) / viewHeight));

                    // Clamping keeps the gradient stops in order when the view is shorter than a
                    // few lines.
                    if (from < 0)
                        from = 0;

                    if (to < from)
                        to = from;

                    shader = new LinearGradient(
                            0, 0, 0, viewHeight,
                            new int[]{0, 0, 0xFF000000, 0xFF000000}, new float[]{0.0f, from, to, 1.0f},
                            Shader.TileMode.CLAMP);

                    maskPaint.setShader(shader);
                    break;
                }

                case 2: {
                    // The fade spans two ellipsis widths, or four on views wider than 1000 px. For
                    // example, a width of 15 in a 300 px view gives stops at 0.8 and 0.9.
                    float absolutePos = (viewWidth > 1000) ? symbolWidth * 4.0f : symbolWidth * 2.0f;
                    float floatPos = absolutePos / (float) viewWidth;

                    float from = (1.0f - floatPos * 2.0f);
                    float to = (1.0f - floatPos);
                    if (from < 0)
                        from = 0;

                    if (to < from)
                        to = from;

                    shader = new LinearGradient(
                            0, 0, viewWidth, 0,
                            new int[]{0, 0, 0xFF000000, 0xFF000000}, new float[]{0.0f, from, to, 1.0f},
                            Shader.TileMode.CLAMP);

                    maskPaint.setShader(shader);
                    break;
                }
            }

           // Caps text lightness at 0.75, so white text becomes a light gray. setTextColor keeps
           // the darkened color after truncation ends.
           if (compact || getTruncateMode() != 0) {
                int currentTextColor = getCurrentTextColor();
                float[] mHSLBuffer = new float[3];
                ColorUtils.colorToHSL(currentTextColor, mHSLBuffer);
                if (mHSLBuffer[2] > 0.75) mHSLBuffer[2] = 0.75f;
                currentTextColor = ColorUtils.HSLToColor(mHSLBuffer);
                setTextColor(currentTextColor);
            }
        }
    }

    private void updateFontForText() {
        // An empty text means the placeholder font settings apply.
        boolean placeholder = getText().toString().isEmpty();
        applyFontForState(placeholder);
    }

    public boolean isCompact() {
        return compact;
    }

    public boolean isDoNotTruncate() {
        return doNotTruncate;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        int mode = getTruncateMode();
        boolean needTruncate = (mode != 0);

        // Overflowing text that must not be truncated is replaced by a label. The canvas is
        // shifted by the scroll offset so the background and label stay fixed while the content is
        // scrolled.
        if (isDoNotTruncate() && needTruncate) {
            canvas.save();
            canvas.translate(getScrollX(), getScrollY());
            backgroundDrawable.setEnabledState(true);
            backgroundDrawable.draw(canvas);
            // The long label is used only if it fits within the width at the fixed 32 px paint
            // size.
            String text = (placeholderPaint.measureText("<click to view>") < width) ? "<click to view>" : "...";
            placeholderPaint.getTextBounds(text, 0, text.length(), textBounds);
            int textX = width / 2;
            // Adding half the glyph bounds' height to the middle roughly centers the label
            // vertically.
            int textY = (height / 2) + textBounds.height() / 2;
            canvas.drawText(text, textX, textY, placeholderPaint);
            canvas.restore();
        } else {
            backgroundDrawable.setIconVisible(false);
            // Without compact mode or truncation the background drawable is disabled and not drawn
            // here.
            boolean isEnabled = isCompact() || needTruncate;
            backgroundDrawable.setEnabledState(isEnabled);
            if (isEnabled) {
                canvas.save();
                canvas.translate(getScrollX(), getScrollY());
                backgroundDrawable.draw(canvas);

                canvas.restore();
            }

            super.onDraw(canvas);

            int truncateMode = getTruncateMode();
            // The overlay needs both a non-zero mode and a bitmap built by a previous layout.
            if (needTruncate && truncateBitmap != null) {
                // Clearing first keeps the previous frame out of the masked copy.
                truncateBitmap.eraseColor(0x00000000);

                backgroundDrawable.draw(truncateCanvas);

                // Cuts the background copy down to the gradient region, so only the faded edge
                // covers the text.
                truncateCanvas.drawPaint(maskPaint);

                canvas.save();
                canvas.translate(getScrollX(), getScrollY());
                canvas.drawBitmap(truncateBitmap, 0f, 0f, null);

                if (truncateMode == 1) {
                    // The ellipsis icon is tinted to the drawable's current color and centered
                    // horizontally above the bottom stroke.
                    pointsPaint.setColorFilter(new PorterDuffColorFilter(backgroundDrawable.getCurrentColor(), PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(ellipsisIcon, (width - ellipsisIcon.getWidth()) / 2, height - ellipsisIcon.getHeight() - StateButtonDrawable.STROKE_WIDTH, pointsPaint);
                } else if (truncateMode == 2) {
                    TextPaint paint = getPaint();
                    float symbolWidth = paint.measureText("...");
                    // Drawn with the text paint, 10 px in from the right edge, just below the
                    // vertical middle.
                    canvas.drawText("...", (float) width - symbolWidth - 10.0f, (float) height / 2.0f + 3.0f, paint);
                }

                canvas.restore();
            }
        }

        drawBorder(canvas);

        drawFade(canvas);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebuilding after layout uses the final size and line metrics.
        updateTruncateShader();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Decided from the replaced span only: a removal (after 0, before > 0) selects the
        // placeholder font, an insertion into an empty span selects the text font, and other edits
        // leave the font unchanged.
        Boolean placeholder = (lengthAfter == 0 && lengthBefore != 0) ? Boolean.TRUE : (lengthAfter > 0 && lengthBefore == 0) ? Boolean.FALSE : null;
        if (placeholder != null) {
            applyFontForState(placeholder);
        }
    }

    public void refreshBorder() {
        // Undoes a state set through setState.
        backgroundDrawable.clearStateOverride();
    }

    public void setTruncatable(boolean truncatable) {
        this.truncatable = truncatable;
        // Relayout triggers onLayout, which rebuilds the shader under the new flag.
        this.requestLayout();
    }

    @Override
    public boolean isSingleLine() {
        if(compact){
            // compact fields count as single line unless multi-line input is enabled
            return ((getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0 || singleLine);
        }

        // getLineCount is 0 before layout, so a non-compact field without setSingleLine(true)
        // counts as multi-line until it is laid out.
        return singleLine || getLineCount() == 1;
    }

    protected void applyFontForState(boolean placeholder) {
        // Size is set before typeface; subclasses may override this to change how each state is
        // styled.
        setTextSize(getFontSizeFor(placeholder));
        setTypeface(getTypefaceFor(placeholder));
    }

    public interface TruncateModeListener{
        void onTruncateModeChanged(int mode);
    }

    @Override
    public void setBackgroundColor(int color) {
        // The drawable's fill is what onDraw paints and what the truncation overlay copies, so the
        // fade matches the new color.
        backgroundDrawable.setCustomFillColor(color);
        super.setBackgroundColor(color);
    }

    public void setBorderInsets(int insetLeft, int insetRight) {
        backgroundDrawable.setColorAndStrokeWidth(insetLeft, insetRight);
    }

    public void setDoNotTruncate(boolean doNotTruncate) {
        this.doNotTruncate = doNotTruncate;
        requestLayout();
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        super.setEllipsize(null);
    }

    /**
     * Each font setter re-applies the settings for the current state at once.
     */
    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        updateFontForText();
    }

    public void setFontWeight(int fontWeight) {
        this.fontWeight = fontWeight;
        updateFontForText();
    }

    public void setIsMonospace(boolean monospace) {
        this.monospace = monospace;
        updateFontForText();
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
        updateFontForText();
    }

    public void setOnTruncateModeChangedListener(TruncateModeListener truncateModeChangedListener) {
        this.truncateModeListener = truncateModeChangedListener;
    }

    public void setPlaceholderFontSize(float fontSize) {
        this.placeholderFontSize = fontSize;
        updateFontForText();
    }

    public void setPlaceholderFontWeight(int fontWeight) {
        this.placeholderFontWeight = fontWeight;
        updateFontForText();
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        // Stored after the super call; isSingleLine reads this flag rather than the platform
        // state.
        this.singleLine = singleLine;
    }

    public void setState(int state) {
        // The override lasts until refreshBorder clears it.
        backgroundDrawable.setStateOverride(state);
    }
}
