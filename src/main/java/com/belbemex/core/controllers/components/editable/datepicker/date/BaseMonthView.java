/*
 * Draws one month as a calendar page and maps taps on it back to days. setMonthParams must run
 * before layout and drawing: it stores the month, counts its days and derives the number of week
 * rows. onMeasure turns that row count into a height made of the header, a label row and the grid
 * rows. onDraw paints the title and week-day initials itself and hands each day cell's bounds to
 * the subclass's drawDay, while getDayFromLocation reverses the same grid arithmetic for touches.
 * One shared Calendar is reset and reused for every date computation.
 */
package com.belbemex.core.controllers.components.editable.datepicker.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Locale;

/**
 * One month of the day page: a title (month and year), the week-day initials and a grid of days.
 * Subclasses draw each day; this class lays the grid out and turns taps into picks.
 */
public abstract class BaseMonthView extends View {

    /**
     * Static sizes in pixels. Every constructor call rewrites them from the current display
     * metrics, so all month views share the values set by the most recently built one.
     */
    protected static int MINI_DAY_NUMBER_TEXT_SIZE;
    protected static int MONTH_LABEL_TEXT_SIZE;
    protected static int MONTH_DAY_LABEL_TEXT_SIZE;
    protected static int MONTH_HEADER_SIZE;
    protected static int DAY_SEPARATOR_RADIUS;

    private static final int DAYS_IN_WEEK = 7;
    private static final int MAX_WEEKS = 6;

    protected final DatePickerController controller;

    protected Paint mDayTextPaint;
    protected Paint mMonthTitlePaint;
    protected Paint mMonthDayLabelPaint;
    protected Paint mSelectedCirclePaint;

    protected int mDateTextColor;
    protected int mTodayNumberColor;
    protected int mDisabledDayTextColor;
    protected int mSelectedDayTextColor;
    protected int mMonthTitleColor;

    protected int mYear;
    protected int mMonth;
    protected int mSelectedDay = -1;
    protected boolean mHasToday;
    /**
     * Stays -1 unless the shown month is the current month.
     */
    protected int mToday = -1;
    protected int mWeekStart = Calendar.SUNDAY;
    protected int mNumDays;
    /**
     * Defaults to 6, the most rows any month can need, until setMonthParams computes the real
     * count.
     */
    protected int mNumRows = MAX_WEEKS;
    protected int mRowHeight;
    protected int mEdgePadding;

    /**
     * Shared scratch calendar. Every method that uses it clears it and sets it again, so no code
     * may rely on its earlier state.
     */
    private final Calendar calendar = Calendar.getInstance();

    public BaseMonthView(Context context, AttributeSet attr, DatePickerController controller) {
        super(context, attr);
        this.controller = controller;

        MINI_DAY_NUMBER_TEXT_SIZE = sp(16);
        MONTH_LABEL_TEXT_SIZE = sp(16);
        MONTH_DAY_LABEL_TEXT_SIZE = sp(12);
        MONTH_HEADER_SIZE = dp(50);
        DAY_SEPARATOR_RADIUS = dp(16);
        mRowHeight = dp(40);
        mEdgePadding = dp(8);

        TypedValue accent = new TypedValue();
        // Fallback accent colour, used when the theme doesn't resolve colorAccent.
        int accentColor = Color.rgb(0, 150, 136);
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)) {
            accentColor = accent.data;
        }

        mDateTextColor = Color.rgb(33, 33, 33);
        mTodayNumberColor = accentColor;
        mDisabledDayTextColor = Color.rgb(189, 189, 189);
        mSelectedDayTextColor = Color.WHITE;
        mMonthTitleColor = Color.rgb(33, 33, 33);

        mMonthTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMonthTitlePaint.setTextSize(MONTH_LABEL_TEXT_SIZE);
        mMonthTitlePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mMonthTitlePaint.setColor(mMonthTitleColor);
        mMonthTitlePaint.setTextAlign(Paint.Align.CENTER);

        mMonthDayLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMonthDayLabelPaint.setTextSize(MONTH_DAY_LABEL_TEXT_SIZE);
        // Week-day initials reuse the grey of disabled days.
        mMonthDayLabelPaint.setColor(mDisabledDayTextColor);
        mMonthDayLabelPaint.setTextAlign(Paint.Align.CENTER);

        mSelectedCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectedCirclePaint.setColor(accentColor);
        mSelectedCirclePaint.setStyle(Paint.Style.FILL);

        mDayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDayTextPaint.setTextSize(MINI_DAY_NUMBER_TEXT_SIZE);
        mDayTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public abstract void drawDay(Canvas canvas, int year, int month, int day, int x, int y, int startX, int stopX, int startY, int stopY);

    /**
     * Sets the month shown. selectedDay is -1 when the selection lies in another month.
     */
    public void setMonthParams(int selectedDay, int year, int month, int weekStart) {
        mSelectedDay = selectedDay;
        mYear = year;
        mMonth = month;
        mWeekStart = weekStart;

        calendar.clear();
        calendar.set(year, month, 1);
        // getActualMaximum gives the real month length, for example 29 for February in a leap
        // year. The month is zero-based, as in Calendar.
        mNumDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        Calendar today = Calendar.getInstance();
        mHasToday = today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == month;
        mToday = mHasToday ? today.get(Calendar.DAY_OF_MONTH) : -1;

        int offset = dayOffset();
        // Ceiling division of the filled cells by 7. For example, an offset of 5 with 31 days
        // gives (5 + 31 + 6) / 7 = 6 rows, and an offset of 0 with 28 days gives 34 / 7 = 4 rows.
        mNumRows = (offset + mNumDays + DAYS_IN_WEEK - 1) / DAYS_IN_WEEK;
        // A change in the row count changes the measured height, so a new layout pass is needed,
        // not just a redraw.
        requestLayout();
    }

    /** Empty cells before the 1st in the first week row. */
    private int dayOffset() {
        calendar.clear();
        calendar.set(mYear, mMonth, 1);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday as 1 through Saturday as 7, and adding 7 keeps the result
        // non-negative. For example, the 1st on a Wednesday (4) with weeks starting on Monday (2)
        // gives (4 - 2 + 7) % 7 = 2 empty cells.
        return (dayOfWeek - mWeekStart + DAYS_IN_WEEK) % DAYS_IN_WEEK;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the header, one row for the week-day initials, then one row per week. The
        // width is taken as offered.
        int height = MONTH_HEADER_SIZE + mRowHeight + mRowHeight * mNumRows;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        // Seven equal columns fit between the edge paddings. The width is kept as a float, and
        // each cell's edges are truncated to int only where they are used.
        float cellWidth = (width - 2f * mEdgePadding) / DAYS_IN_WEEK;

        calendar.clear();
        calendar.set(mYear, mMonth, 1);
        String title = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + mYear;
        canvas.drawText(title, width / 2f, MONTH_HEADER_SIZE / 2f + MONTH_LABEL_TEXT_SIZE / 3f, mMonthTitlePaint);

        int labelY = MONTH_HEADER_SIZE + mRowHeight / 2 + MONTH_DAY_LABEL_TEXT_SIZE / 3;
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            // Rotates Calendar's 1 to 7 numbering so the week starts at mWeekStart. For example,
            // with mWeekStart 2 (Monday) and i = 6, (2 - 1 + 6) % 7 + 1 = 1, so Sunday comes last.
            int dayOfWeek = (mWeekStart - 1 + i) % DAYS_IN_WEEK + 1;
            calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
            String label = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            // A null or empty day name gives an empty label instead of failing in substring.
            String initial = label == null || label.isEmpty() ? "" : label.substring(0, 1);
            float x = mEdgePadding + cellWidth * i + cellWidth / 2f;
            canvas.drawText(initial, x, labelY, mMonthDayLabelPaint);
        }

        int offset = dayOffset();
        int top = MONTH_HEADER_SIZE + mRowHeight;
        for (int day = 1; day <= mNumDays; day++) {
            // The cell index counts from the first grid cell, including the empty cells of the
            // offset. Column and row follow from division by 7.
            int cell = offset + day - 1;
            int column = cell % DAYS_IN_WEEK;
            int row = cell / DAYS_IN_WEEK;
            int startX = (int) (mEdgePadding + cellWidth * column);
            int stopX = (int) (startX + cellWidth);
            int startY = top + row * mRowHeight;
            int stopY = startY + mRowHeight;
            int x = (startX + stopX) / 2;
            int y = startY + mRowHeight / 2 + MINI_DAY_NUMBER_TEXT_SIZE / 3;
            drawDay(canvas, mYear, mMonth, day, x, y, startX, stopX, startY, stopY);
        }
    }

    /**
     * Day of month under the point, or -1 outside the grid.
     */
    public int getDayFromLocation(float x, float y) {
        int top = MONTH_HEADER_SIZE + mRowHeight;
        // Points in the side paddings or above the grid, in the title or the initials row, hit no
        // day.
        if (x < mEdgePadding || x > getWidth() - mEdgePadding || y < top) {
            return -1;
        }
        float cellWidth = (getWidth() - 2f * mEdgePadding) / DAYS_IN_WEEK;
        int column = (int) ((x - mEdgePadding) / cellWidth);
        int row = (int) ((y - top) / mRowHeight);
        // Inverse of onDraw's cell index. For example, with offset 2, row 1 and column 3, the
        // result is 7 + 3 - 2 + 1 = day 9.
        int day = row * DAYS_IN_WEEK + column - dayOffset() + 1;
        // Cells before the 1st or after the last day, including rows below the grid, give -1.
        return day < 1 || day > mNumDays ? -1 : day;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A release anywhere in the title band is reported as a title click, not as a day.
            if (event.getY() < MONTH_HEADER_SIZE) {
                controller.onYearClicked();
                return true;
            }
            int day = getDayFromLocation(event.getX(), event.getY());
            // A day is reported only when isDateSelectable returns false for it. A tap outside the
            // grid gives -1 and is dropped.
            if (day > 0 && !controller.isDateSelectable(mYear, mMonth, day)) {
                controller.onDaySelected(mYear, mMonth, day);
            }
            return true;
        }
        // Every event is consumed, so the ACTION_UP that follows a press keeps reaching this view.
        return true;
    }

    /**
     * Both helpers truncate the fraction when converting to pixels.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private int sp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
