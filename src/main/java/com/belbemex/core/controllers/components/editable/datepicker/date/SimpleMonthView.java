package com.belbemex.core.controllers.components.editable.datepicker.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * SimpleMonthView renders the days of the month and marks selected day. It also allows clients
 * to mark certain days as disabled.
 */
public class SimpleMonthView extends BaseMonthView {

    public SimpleMonthView(Context context, AttributeSet attr, DatePickerController controller) {
        super(context, attr, controller);
    }

    /**
     * Draws the day number, disabled state and selected states of the day.
     */
    @Override
    public void drawDay(Canvas canvas, int year, int month, int day, int x, int y, int startX, int stopX, int startY, int stopY) {

        if (mSelectedDay == day) {

            // The circle is drawn before the number, so the text sits on top. Its centre is raised
            // by a third of the mini day text size.
            canvas.drawCircle(x, y - (MINI_DAY_NUMBER_TEXT_SIZE / 3), DAY_SEPARATOR_RADIUS, mSelectedCirclePaint);
        }

        // The paint is shared across days, so the typeface is reset to normal each time. Otherwise
        // the selected day's bold would carry over to later days.
        mDayTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        // Out-of-range wins over selected, which wins over today. A disabled day never gets the
        // selected colour, even though it can still get the circle.
        if (controller.isDateSelectable(year, month, day)) {
            mDayTextPaint.setColor(mDisabledDayTextColor);
        } else if (mSelectedDay == day) {

            mDayTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            mDayTextPaint.setColor(mSelectedDayTextColor);
        } else if (mHasToday && mToday == day) {

            mDayTextPaint.setColor(mTodayNumberColor);
        } else {

            mDayTextPaint.setColor(mDateTextColor);
        }
        canvas.drawText(String.format("%d", day), x, y, mDayTextPaint);
    }
}
