/*
 * Draws a clock face and turns touches into an hour or a minute. onDraw places the numbers and one
 * hand from hour or minute, chosen by currentItemShowing. onTouchEvent sends each down, move and
 * up point to setValueAt, which maps the angle (and, for hours in 24-hour mode, the distance from
 * the centre) to a value and redraws. Lifting the finger reports the whole time and then the shown
 * item to the listener. The second set by initialize is returned unchanged.
 */
package com.belbemex.core.controllers.components.editable.datepicker.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belbemex.core.controllers.components.editable.datepicker.date.DatePickerController;

/**
 * Clock face for picking a time: item 0 picks the hour, item 1 the minute. A touch anywhere on
 * the face moves the hand to the nearest value; lifting the finger reports the time. In 24-hour
 * mode hours 1-12 sit on the outer ring and 13-23 and 0 on the inner ring.
 */
public class RadialPickerLayout extends FrameLayout {

    public static final int HOUR_INDEX = 0;
    public static final int MINUTE_INDEX = 1;

    private final Paint facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnValueSelectedListener listener;
    /**
     * Starts as 24-hour. Only initialize changes it, and only when the listener is a
     * DatePickerController.
     */
    private boolean is24Hour = true;
    private int hour;
    private int minute;
    private int second;
    private int currentItemShowing = HOUR_INDEX;

    public RadialPickerLayout(Context context) {
        super(context);
        // A FrameLayout skips onDraw by default, so without this the face would never be painted.
        setWillNotDraw(false);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TypedValue accent = new TypedValue();
        int accentColor = Color.rgb(0, 150, 136);
        // When the theme has no colorAccent, the hand keeps the fixed colour above.
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)) {
            accentColor = accent.data;
        }
        facePaint.setColor(Color.rgb(238, 238, 238));
        handPaint.setColor(accentColor);
        handPaint.setStrokeWidth(dp(2));
        textPaint.setColor(Color.rgb(33, 33, 33));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setOnValueSelectedListener(OnValueSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the shown time. The 12/24-hour mode follows the listener when it is a date picker
     * controller.
     */
    public void initialize(Context context, TimePoint initialTime, OnValueSelectedListener listener) {
        this.listener = listener;
        if (listener instanceof DatePickerController) {
            is24Hour = ((DatePickerController) listener).is24HourView();
        }
        hour = initialTime.getHour();
        minute = initialTime.getMinute();
        second = initialTime.getSecond();
        invalidate();
    }

    public int getCurrentItemShowing() {
        return currentItemShowing;
    }

    /**
     * 0 shows hours, 1 minutes. The face is redrawn at once; there is no transition.
     */
    public void setCurrentItemShowing(int index, boolean animate) {
        if (index != HOUR_INDEX && index != MINUTE_INDEX) {
            return;
        }
        currentItemShowing = index;
        invalidate();
    }

    public TimePoint getTime() {
        return new TimePoint(hour, minute, second);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A zero width gives a 280 dp square. Otherwise the width is kept and the height is the
        // width capped at 320 dp. For example, 1080 px at density 3 gives 1080 by 960.
        int size = width == 0 ? dp(280) : Math.min(width, dp(320));
        setMeasuredDimension(width == 0 ? size : width, size);
    }

    private float radius() {
        // Leaves an 8 dp margin inside the smaller side.
        return Math.min(getWidth(), getHeight()) / 2f - dp(8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        canvas.drawCircle(cx, cy, r, facePaint);

        float outer = r - dp(20);
        float inner = r - dp(52);
        // Moving the baseline down by a third of the text size puts each label near the centre of
        // its point.
        float textOffset = textPaint.getTextSize() / 3f;
        if (currentItemShowing == HOUR_INDEX) {
            for (int i = 1; i <= 12; i++) {
                drawValue(canvas, cx, cy, outer, i * 30, String.valueOf(i), textOffset);
                if (is24Hour) {
                    // Hour 0 shares the top slot with 12, so the inner ring shows "00" where the
                    // outer ring shows 12.
                    drawValue(canvas, cx, cy, inner, i * 30, i == 12 ? "00" : String.valueOf(i + 12), textOffset);
                }
            }
            // Hour 15 gives position 3, which is 90 degrees on the inner ring. Hour 12 gives
            // position 0 on the outer ring.
            boolean onInner = is24Hour && (hour == 0 || hour > 12);
            int position = hour % 12;
            drawHand(canvas, cx, cy, onInner ? inner : outer, position * 30);
        } else {
            for (int i = 0; i < 12; i++) {
                drawValue(canvas, cx, cy, outer, i * 30, String.format("%02d", i * 5), textOffset);
            }
            // Each minute is 6 degrees, so minute 15 points at 90 degrees.
            drawHand(canvas, cx, cy, outer, minute * 6);
        }
    }

    private void drawValue(Canvas canvas, float cx, float cy, float r, int degrees, String text, float textOffset) {
        double a = Math.toRadians(degrees);
        // Angles run clockwise from 12 o'clock. y subtracts the cosine because screen y grows
        // downward, so 90 degrees lands at (cx + r, cy).
        canvas.drawText(text, (float) (cx + r * Math.sin(a)), (float) (cy - r * Math.cos(a)) + textOffset, textPaint);
    }

    private void drawHand(Canvas canvas, float cx, float cy, float r, int degrees) {
        double a = Math.toRadians(degrees);
        float x = (float) (cx + r * Math.sin(a));
        float y = (float) (cy - r * Math.cos(a));
        canvas.drawLine(cx, cy, x, y, handPaint);
        canvas.drawCircle(cx, cy, dp(3), handPaint);
        // The halo shares the hand's paint, so the alpha is restored afterwards, or the next
        // frame's line would be faint.
        handPaint.setAlpha(80);
        canvas.drawCircle(x, y, dp(18), handPaint);
        handPaint.setAlpha(255);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action keeps the rest of the gesture coming to this view.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setValueAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                setValueAt(event.getX(), event.getY());
                if (listener != null) {
                    listener.onTimeSelected(getTime());
                    listener.onViewSwitched(currentItemShowing);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Moves the hand of the shown item to the value nearest the touched point.
     */
    private void setValueAt(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        // The arguments are swapped and dy negated so that 0 is straight up and angles grow
        // clockwise. A touch left of centre gives -90, which becomes 270.
        double degrees = Math.toDegrees(Math.atan2(dx, -dy));
        if (degrees < 0) {
            degrees += 360;
        }
        if (currentItemShowing == HOUR_INDEX) {
            // 345 degrees rounds to 12 slots, and the modulo folds that to position 0, the top.
            int position = (int) Math.round(degrees / 30) % 12;
            float distance = (float) Math.hypot(dx, dy);
            // The boundary at 36 dp lies between the outer ring (20 dp in) and the inner ring (52
            // dp in).
            boolean onInner = is24Hour && distance < radius() - dp(36);
            if (is24Hour) {
                hour = onInner ? (position == 0 ? 0 : position + 12) : (position == 0 ? 12 : position);
            } else {
                // 12-hour mode keeps the half of the day already chosen.
                boolean pm = hour >= 12;
                // With hour 14 set, the top gives 12 and position 3 gives 15. Before noon, the top
                // gives 0.
                hour = position + (pm ? 12 : 0);
            }
        } else {
            // 357 degrees rounds to 60, which wraps to minute 0.
            minute = (int) Math.round(degrees / 6) % 60;
        }
        invalidate();
    }

    private int dp(int value) {
        // The cast truncates. At density 2.75, dp(3) is 8.25, so it gives 8 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public interface OnValueSelectedListener {

        void onTimeSelected(TimePoint newValue);

        /** The given item (0 hour, 1 minute) was picked, for the host to move on. */
        void onViewSwitched(int position);
    }
}
