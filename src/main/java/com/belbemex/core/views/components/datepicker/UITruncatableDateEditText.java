package com.belbemex.core.views.components.datepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.Spanned;

import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.views.text.UITruncatableEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text box for typing a date against a mask such as "dd/MM/yyyy". Only the digits are stored; the
 * separators come from the mask when drawing, and the part of the mask still to be filled is drawn
 * after the text in the hint colour. A complete or emptied entry is reported to the listener.
 */
@SuppressLint("ViewConstructor")
public class UITruncatableDateEditText extends UITruncatableEditText {

    private String mask;
    private String pureMask;
    private SimpleDateFormat maskPattern;
    private SimpleDateFormat pureMaskPattern;

    private Date minDate;
    private Date maxDate;
    private int hintColour = Color.GRAY;
    private final Paint underlayPaint = new Paint();
    private final Paint cursorPaint = new Paint();
    private DateEnteredListener dateEnteredListener;

    public UITruncatableDateEditText(Context context) {
        super(context, true);
        underlayPaint.setStyle(Paint.Style.STROKE);
        underlayPaint.setStrokeWidth(DensityScaler.dpToPx(1));
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(DensityScaler.dpToPx(2));
        setSingleLine(true);
        setDateMask("dd/MM/yyyy");
        setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void setDateEnteredListener(DateEnteredListener listener) {
        this.dateEnteredListener = listener;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public void setHintColour(int hintColour) {
        this.hintColour = hintColour;
    }

    public SimpleDateFormat getMaskPattern() {
        return maskPattern;
    }

    /**
     * Upper-casing the format turns each field letter into a placeholder (D, M, Y, H); the pure
     * mask keeps only the letters, which line up with the stored digits.
     */
    public void setDateMask(String dateFormat) {
        mask = dateFormat.toUpperCase(Locale.UK);
        maskPattern = new SimpleDateFormat(dateFormat, Locale.UK);
        pureMask = dateFormat.replaceAll("[^dMyHm]", "");
        pureMaskPattern = new SimpleDateFormat(pureMask, Locale.UK);
        // Impossible input such as 31 February gives no date instead of rolling over.
        pureMaskPattern.setLenient(false);
        setFilters(getInputFilters());
    }

    /**
     * One digit per placeholder, each checked by DateInputFilter.
     */
    public InputFilter[] getInputFilters() {
        return new InputFilter[]{new InputFilter.LengthFilter(pureMask.length()), new DateInputFilter()};
    }

    public String getInvalidDateErrorMessage() {
        return "Invalid Date";
    }

    /**
     * The date typed, or null while the entry is incomplete or not a real date.
     */
    public Date getDate() {
        CharSequence text = getText();
        if (text == null || text.length() < pureMask.length()) {
            return null;
        }
        try {
            return pureMaskPattern.parse(text.toString());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Empty input is valid. Otherwise the date must parse and lie within the min and max dates
     * (both inclusive); a failure is set as the field's error.
     */
    public boolean isInputValid() {
        CharSequence text = getText();
        if (text == null || text.length() == 0) {
            setError(null);
            return true;
        }
        String error = null;
        Date date = getDate();
        if (date == null) {
            error = getInvalidDateErrorMessage();
        } else if (minDate != null && minDate.after(date)) {
            error = "Date must be after " + maskPattern.format(minDate);
        } else if (maxDate != null && maxDate.before(date)) {
            error = "Date must be before " + maskPattern.format(maxDate);
        }
        setError(error);
        return error == null;
    }

    /**
     * Validates the entry and reports it with its text.
     */
    public void onTextEntered() {
        isInputValid();
        if (dateEnteredListener != null) {
            CharSequence text = getText();
            dateEnteredListener.onDateEntered(getDate(), text == null ? null : text.toString());
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The TextView constructor sets text before the mask exists.
        if (pureMask == null) {
            return;
        }
        int length = text == null ? 0 : text.length();
        if (length == pureMask.length() || (length == 0 && lengthBefore > 0)) {
            onTextEntered();
        }
    }

    /**
     * Merges the typed digits into the mask; literal separators are kept only up to the first
     * unfilled placeholder. Example: "0312" with "DD/MM/YYYY" gives "03/12/".
     */
    private String getFormattedText() {
        CharSequence text = getText();
        String digits = text == null ? "" : text.toString();
        StringBuilder result = new StringBuilder();
        int i = 0;
        for (int c = 0; c < mask.length(); c++) {
            char m = mask.charAt(c);
            if (isMaskPlaceholder(m)) {
                if (i >= digits.length()) {
                    break;
                }
                result.append(digits.charAt(i++));
            } else {
                if (i >= digits.length() && i == 0) {
                    break;
                }
                result.append(m);
            }
        }
        return result.toString();
    }

    private static boolean isMaskPlaceholder(char c) {
        return c == 'D' || c == 'M' || c == 'Y' || c == 'H';
    }

    /**
     * A hint-coloured line under the whole field.
     */
    public void drawUnderlay(Canvas canvas) {
        underlayPaint.setColor(hintColour);
        float y = getHeight() - getPaddingBottom() - underlayPaint.getStrokeWidth();
        canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, underlayPaint);
    }

    /**
     * Draws the text at the line's baseline, and while focused a cursor after it.
     */
    public void drawEnteredText(Canvas canvas, String text, float left, float right, int top, int bottom, int baseline) {
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        canvas.drawText(text, 0, text.length(), left, baseline, paint);
        if (isFocused()) {
            float end = left + paint.measureText(text);
            cursorPaint.setColor(getCurrentTextColor());
            canvas.drawLine(end, top, end, bottom, cursorPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        drawUnderlay(canvas);
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        String formatted = getFormattedText();
        float left = layout.getLineLeft(0);
        int baseline = layout.getLineBaseline(0);
        drawEnteredText(canvas, formatted, left, left + getPaint().measureText(formatted),
                layout.getLineTop(0), layout.getLineBottom(0), baseline);
        // The rest of the mask shows what is still to be typed.
        if (isFocused() || formatted.length() > 0) {
            if (formatted.length() < mask.length()) {
                String tail = mask.substring(formatted.length());
                float offset = left + getPaint().measureText(formatted);
                getPaint().setColor(hintColour);
                canvas.drawText(tail, offset, baseline, getPaint());
            }
        }
        canvas.restore();
    }

    /**
     * Keeps only digits and refuses values out of range for the field being typed into (day,
     * month, hour, minute). Positions index the stored digits, which line up with the pure mask.
     */
    public class DateInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Deletions arrive as an empty source and are accepted unchanged.
            if (source.length() == 0) {
                return null;
            }
            String digits = source.subSequence(start, end).toString().replaceAll("[^\\d]", "");
            // Replacing a selection only strips non-digits.
            if (dstart != dend || digits.isEmpty()) {
                return digits;
            }
            if (digits.length() > 1) {
                return digits;
            }
            int value = digits.charAt(0) - '0';
            char field = dstart < pureMask.length() ? pureMask.charAt(dstart) : 0;
            boolean first = dstart == 0 || pureMask.charAt(dstart - 1) != field;
            int max;
            switch (field) {
                case 'd':
                    max = 31;
                    break;
                case 'M':
                    max = 12;
                    break;
                case 'H':
                    max = 23;
                    break;
                case 'm':
                    max = 59;
                    break;
                default:
                    return digits;
            }
            if (first) {
                // A first digit that can't start a valid value is padded, e.g. 5 in a day gives
                // "05".
                return value > max / 10 ? "0" + digits : digits;
            }
            int whole = (dest.charAt(dstart - 1) - '0') * 10 + value;
            boolean zeroAllowed = field == 'H' || field == 'm';
            return whole <= max && (whole > 0 || zeroAllowed) ? digits : "";
        }
    }

    public interface DateEnteredListener {
        void onDateEntered(Date date, String text);
    }
}
