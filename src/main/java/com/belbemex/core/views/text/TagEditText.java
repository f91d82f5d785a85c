/*
 * An editable text field that turns delimiter-separated words into rounded chip images; tapping a
 * chip turns it back into plain text. Attributes supply the delimiter, chip text colour and chip
 * background, and setupEditor fills in defaults. As the user types, onTextChanged re-scans from
 * the last delimiter before the edit and covers each completed word with an ImageSpan holding a
 * TagDrawable plus a ClickableSpan. beforeTextChanged drops spans over any replaced range.
 * formatTags rebuilds the whole text from its non-empty parts and runs on the IME next action, on
 * focus loss and from every style setter, so the watcher re-creates all chips.
 */
package com.belbemex.core.views.text;


import com.belbemex.core.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.belbemex.core.helpers.ui.DensityScaler;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Provides tag word filter font styles to words (and remove filter when remove ',')
 */
public class TagEditText extends BaseEditText implements TextWatcher {

    private String delimiter = ",";
    private int tagTextColour = Color.WHITE;
    private Drawable tagBackground;
    private boolean tagEnabled = true;
    private boolean initialised;

    public TagEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attributeSet,
                R.styleable.TagEditText,
                0, 0);

        // getString gives null when the attribute is absent, and setupEditor then falls back to a
        // comma.
        delimiter = a.getString(R.styleable.TagEditText_delimiter);
        // 0 stands for unset and is turned into white by setupEditor, so an explicit fully
        // transparent colour is replaced as well.
        tagTextColour = a.getColor(R.styleable.TagEditText_tagTextColour, 0);
        tagBackground = a.getDrawable(R.styleable.TagEditText_tagBackground);
        // If no drawable was read, any colour other than white is wrapped in a rounded shape;
        // otherwise setupEditor supplies the default background.
        if (tagBackground == null) {
            int tempColour = a.getColor(R.styleable.TagEditText_tagBackground, Color.WHITE);
            if (tempColour != Color.WHITE) {
                tagBackground = createTagBackground(tempColour);
            }
        }
        a.recycle();
        setupEditor(context);
    }

    /**
     * Covers [startIndex, endIndex) with a chip image and, unless that range already has one, a
     * ClickableSpan. Tapping removes every ImageSpan in the clickable span's range and then the
     * clickable span itself, so the word shows as plain text while its characters stay.
     */
    private void applyTagSpan(Spannable spannable, String tag, int startIndex, int endIndex) {
        ImageSpan imageSpan = new ImageSpan(new TagDrawable(tag), ImageSpan.ALIGN_BASELINE);
        // Inclusive-exclusive means text inserted at the chip's start joins the span, while text
        // inserted at its end does not.
        spannable.setSpan(imageSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan[] clickSpans = spannable.getSpans(startIndex, endIndex, ClickableSpan.class);
        if (clickSpans.length == 0) {
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Spannable spannable = getEditableText();
                    int start = spannable.getSpanStart(this);
                    int end = spannable.getSpanEnd(this);
                    ImageSpan[] imageSpans = spannable.getSpans(start, end, ImageSpan.class);
                    for (ImageSpan imageSpan : imageSpans) {
                        spannable.removeSpan(imageSpan);
                    }
                    spannable.removeSpan(this);
                }
            };
            spannable.setSpan(clickSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    private static Drawable createTagBackground(int colour) {
        // The same radius is applied to all four corners, given as eight values (x and y per
        // corner); the null inset and inner radii give a filled shape.
        int cornerRadius = DensityScaler.dpToPx(7);
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius }, null, null));
        shapeDrawable.getPaint().setColor(colour);
        return shapeDrawable;
    }

    /**
     * Returns the index just past the last delimiter, or 0 when there is none; for example, with
     * "," and "red,blu" it returns 3 + 1 = 4.
     */
    private int lastDelimiterEnd(String text) {
        int delimiterPos = text.lastIndexOf(delimiter);
        if (delimiterPos < 0) return 0;
        return delimiterPos + delimiter.length();
    }

    private void setupEditor(Context context) {
        // Defaults must be filled before the watcher is attached and any chip is built, since
        // TagDrawable reads tagBackground and tagTextColour.
        if (delimiter == null) {
            delimiter = ",";
        }
        if (tagBackground == null) {
            tagBackground = createTagBackground(Color.parseColor("#87c5f2"));
        }
        if (tagTextColour == 0) {
            tagTextColour = Color.WHITE;
        }

        // LinkMovementMethod sends taps to the ClickableSpans and replaces the arrow-key method
        // set by the base class.
        setMovementMethod(LinkMovementMethod.getInstance());
        setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // setSingleLine keeps Enter from inserting newlines, and also caps the field at one line
        // with horizontal scrolling. The next two calls undo that cap, so chips wrap across lines.
        setSingleLine();
        setHorizontallyScrolling(false);
        setMaxLines(Integer.MAX_VALUE);
        addTextChangedListener(this);
        // Both watcher callbacks do nothing until this flag is set.
        initialised = true;

        CharSequence text = getText();
        // Text that is already present is turned into chips straight away.
        if (text != null && !text.toString().isEmpty()) {
            formatTags();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int startIndex, int charactersReplaced, int newCharacters) {
        // Only replacements and deletions are handled here. Spans overlapping [startIndex,
        // startIndex + charactersReplaced) are removed whole before the text changes, so editing
        // any character of a chip turns the entire chip back into text.
        if (initialised && tagEnabled && charactersReplaced > 0 && s instanceof Spannable) {
            Spannable spannable = (Spannable) s;
            int endIndex = startIndex + charactersReplaced;
            ImageSpan[] imageSpans = spannable.getSpans(startIndex, endIndex, ImageSpan.class);
            for (ImageSpan imageSpan : imageSpans) {
                spannable.removeSpan(imageSpan);
            }
            ClickableSpan[] clickableSpans = spannable.getSpans(startIndex, endIndex, ClickableSpan.class);
            for (ClickableSpan clickableSpan : clickableSpans) {
                spannable.removeSpan(clickableSpan);
            }
        }
    }

    /**
     * Returns list of tags
     * @return a list of texts in tag boxes
     */
    public ArrayList<String> getTags() {
        // With tags off, the whole text is one entry, even when it contains delimiters.
        if (!tagEnabled){
            ArrayList<String> temp = new ArrayList<>();
            temp.add(getText().toString());
            return temp;
        }
        // Pattern.quote makes a delimiter such as "." or "|" match literally. Empty parts are
        // dropped, so "a,,b," gives [a, b].
        String[] splitTags = getText().toString().split(Pattern.quote(delimiter));
        ArrayList<String> tags = new ArrayList<>(splitTags.length);
        for (String s : splitTags) {
            if (!s.isEmpty()) {
                tags.add(s);
            }
        }
        return tags;
    }

    /**
     * Draws tags
     */
    public void formatTags() {
        // Setting plain text through super.setText drops every span, so disabling tags strips all
        // chips.
        if (!tagEnabled){
            super.setText(getText().toString());
            return;
        }
        String value = getText().toString();
        StringBuilder valueBuilder = new StringBuilder();

        // Normalises the text so each non-empty part is followed by exactly one delimiter, turning
        // "a,,b" into "a,b,". The setText below then fires onTextChanged over the whole text,
        // which re-creates every chip with the current colours and background.
        String[] splitTags = value.split(Pattern.quote(delimiter));
        for (String s : splitTags) {
            if (!s.isEmpty()) {
                valueBuilder.append(s);
                valueBuilder.append(delimiter);
            }
        }
        super.setText(valueBuilder);
        Selection.setSelection(getEditableText(), valueBuilder.length()); // Move cursor to end of text.
    }

    @Override
    public void onEditorAction(int actionCode) {
        // The next action is taken over to finalise chips, so it does not move focus to another
        // field.
        if (actionCode == EditorInfo.IME_ACTION_NEXT) {
            formatTags();
        } else {
            super.onEditorAction(actionCode);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus turns any half-typed word into a chip.
        if (!focused) {
            formatTags();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int startIndex, int charactersReplaced, int newCharacters) {
        // Handles insertions only. For example, pasting "a,b" into an empty field scans "a,b" from
        // index 0: "a" gets a chip over [0, 2) including its comma, while "b" has no delimiter
        // after it and stays plain text.
        if (initialised && tagEnabled && s instanceof Spannable && newCharacters > 0) {
            Spannable spannable = ((Spannable) s);
            // The scan starts just past the last delimiter before the edit, so chips earlier in
            // the text are left alone.
            int lastDelimiterPosition = lastDelimiterEnd(s.subSequence(0, startIndex).toString());

            ImageSpan[] imageSpans = spannable.getSpans(lastDelimiterPosition, startIndex + newCharacters, ImageSpan.class);
            for (ImageSpan imageSpan : imageSpans) {
                spannable.removeSpan(imageSpan);
            }
            String changedText = s.subSequence(lastDelimiterPosition, startIndex + newCharacters).toString();
            if (changedText.contains(delimiter)) {
                String[] changedTagsArray = changedText.split(Pattern.quote(delimiter));
                int length = changedTagsArray.length;
                int nextTagStart = lastDelimiterPosition;
                for (int i = 0; i < length; i++) {
                    String tag = changedTagsArray[i];
                    int nextTagEnd = nextTagStart + tag.length();
                    // The final part with no delimiter after it is still being typed, so it gets
                    // no chip.
                    if (i >= (length - 1) && !changedText.endsWith(delimiter)) { // last index in array, but doesn't end with delimiter
                        if (i == (length - 1)) {
                            continue;
                        }
                    } else {
                        nextTagEnd += delimiter.length();
                        // Clamps the end so the span never runs past the text.
                        if (nextTagEnd > s.length()) nextTagEnd = s.length();
                    }
                    applyTagSpan(spannable, tag, nextTagStart, nextTagEnd);
                    nextTagStart = nextTagEnd;
                }
            }
        }
    }

    /**
     * Existing text is re-split with the new delimiter. For example, "a,b," with ";" is one part,
     * which becomes "a,b,;" and a single chip.
     */
    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
        formatTags();
    }

    public void setTagBackgroundColour(int colour) {
        // Each style setter re-runs formatTags so existing chips are rebuilt with the new setting.
        tagBackground = createTagBackground(colour);
        formatTags();
    }

    public void setTagBackgroundDrawable(Drawable tagBackground) {
        this.tagBackground = tagBackground;
        formatTags();
    }

    public void setTagEnable(boolean tagEnabled){
        // Turning tags off leaves plain text; turning them on again re-chips every part.
        this.tagEnabled = tagEnabled;
        formatTags();
    }

    public void setTagTextColour(int colour) {
        tagTextColour = colour;
        formatTags();
    }

    /**
     * Draws one chip: a background box sized to the text plus padding, inset on every side, with
     * the text in the chip colour. A word too wide for the view is cut and ends in " ...".
     */
    private class TagDrawable extends Drawable {
        private final Drawable background;
        private final Paint paint;
        private final String text;
        private int textSize;
        private float textWidth;
        private final int fullWidth;
        private int horizontalPadding = DensityScaler.dpToPx(6);
        private int inset = DensityScaler.dpToPx(3);
        private int baselineOffset = DensityScaler.dpToPx(2);
        private final Rect padding;

        private String cachedText;
        private int cachedWidth;

        private TagDrawable(String tagString) {
            text = tagString;
            background = tagBackground.mutate();

            // Copies the view's paint so the chip text uses the field's typeface and size, then
            // recolours it.
            paint = new TextPaint(getPaint());
            textSize = (int) paint.getTextSize();
            paint.setColor(tagTextColour);
            textWidth = paint.measureText(text);
            // The full width counts padding and inset on both sides; for example, 40 px of text
            // with 6 px padding and 3 px inset gives 40 + 12 + 6 = 58 px.
            fullWidth = (int) textWidth + (2 * horizontalPadding) + (2 * inset);

            // horizontalPadding is also used as the vertical padding.
            int height = textSize + (2 * horizontalPadding) + (2 * inset);
            int width = fullWidth;
            setBounds(0, 0, width, height);
            padding = new Rect();
            // Drawable has no getBackground, so this call reaches the enclosing view; draw
            // subtracts that background's padding from the canvas width.
            getBackground().getPadding(padding);
        }

        @Override
        public void draw(Canvas canvas) {
            int p = inset;
            int c = canvas.getWidth();
            String drawnText;
            int boxWidth;
            // A chip that fits within the canvas width minus that padding is drawn whole, with no
            // truncation.
            if (fullWidth <= c - padding.left - padding.right) {
                boxWidth = (int) textWidth + (2 * horizontalPadding);
                drawnText = text;
            } else {
                // Otherwise the box fills the canvas width less the inset and padding, and the
                // text is truncated once per canvas width.
                boxWidth = c - (2 * p) - padding.left - padding.right;
                if (cachedWidth == c) {
                    drawnText = cachedText;
                } else {
                    int height = textSize + (2 * horizontalPadding) + (2 * p);
                    int width = c - (2 * p);
                    setBounds(0, 0, width, height);

                    float[] widths = new float[text.length()];

                    paint.getTextWidths(text, widths);

                    float textWidth = boxWidth - (2 * horizontalPadding) - paint.measureText(" ...");
                    int index = 0;
                    float charWidth = 0;
                    // Adds character widths until they reach the room left after the padding and
                    // the " ..." suffix, then drops the last character added. For example, with 10
                    // px per character and 35 px of room, the loop stops at index 4 and keeps 3
                    // characters.
                    while (charWidth < textWidth) {
                        charWidth += widths[index];
                        index++;
                    }
                    drawnText = text.substring(0, Math.max(0, index - 1)) + " ...";
                    // Caching by canvas width skips re-measuring on later draws until the width
                    // changes.
                    cachedWidth = c;
                    cachedText = drawnText;
                }
            }
            canvas.save();
            // Shifts by the inset so the box sits inside the chip bounds; the baseline is the
            // padding plus the text size, raised by baselineOffset.
            canvas.translate(p, p);
            background.setBounds(0, 0, boxWidth, textSize + (2 * horizontalPadding));
            background.draw(canvas);
            canvas.drawText(drawnText, horizontalPadding, horizontalPadding + textSize - baselineOffset, paint);
            canvas.restore();
        }

        @Override
        public int getOpacity() {
            // Reports the chip as opaque; the empty setters below ignore alpha and colour filters.
            return PixelFormat.OPAQUE;
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }
    }
}
