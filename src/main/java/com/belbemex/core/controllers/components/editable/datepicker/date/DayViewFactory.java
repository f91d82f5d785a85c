/*
 * Supplies one month view per list row for the day page, mapping each row position to a year and a
 * zero-based month, starting at January of the controller's min year. It keeps the selected date,
 * pushed in by setSelectedDay, and passes it only to the view of the month that contains it.
 * getPosition and getView use the same arithmetic in opposite directions, so the position one
 * computes for a month is the row where the other renders it.
 */
package com.belbemex.core.controllers.components.editable.datepicker.date;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.Calendar;

/**
 * Adapter of the day page: one month view per month, from January of the controller's min year
 * to December of its max year. Subclasses say which month view to build.
 */
public abstract class DayViewFactory extends BaseAdapter {

    private static final int MONTHS_IN_YEAR = 12;

    protected final Context context;
    protected final DatePickerController controller;

    private SelectedDateInfo selectedDay;

    public DayViewFactory(Context context, DatePickerController controller) {
        this.context = context;
        this.controller = controller;
        // Starts from the controller's selection, so the first bind already marks the selected
        // day.
        this.selectedDay = controller.getSelectedDateInfo();
    }

    public abstract BaseMonthView createMonthView(Context context);

    public void setSelectedDay(SelectedDateInfo day) {
        selectedDay = day;
        // Rebinds the visible rows, so the old month loses its mark and the new one gains it.
        notifyDataSetChanged();
    }

    public SelectedDateInfo getSelectedDay() {
        return selectedDay;
    }

    /** Adapter position of the given month. */
    public int getPosition(int year, int month) {
        // For example, month 2 of min year + 3 is at position 3 * 12 + 2 = 38.
        return (year - controller.getMinYear()) * MONTHS_IN_YEAR + month;
    }

    @Override
    public int getCount() {
        // Covers whole years only, counting both the min and the max year, so the count is 12
        // times the number of years.
        return (controller.getMaxYear() - controller.getMinYear() + 1) * MONTHS_IN_YEAR;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseMonthView monthView;
        if (convertView != null) {
            // Recycled rows are cast to BaseMonthView, which holds because this adapter creates no
            // other kind of row.
            monthView = (BaseMonthView) convertView;
        } else {
            monthView = createMonthView(context);
            monthView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            monthView.setClickable(true);
        }

        // Inverse of getPosition: position 38 gives min year + 3 and month 2.
        int year = controller.getMinYear() + position / MONTHS_IN_YEAR;
        int month = position % MONTHS_IN_YEAR;

        // A value of -1 tells the month view that none of its days is selected.
        int selected = -1;
        if (selectedDay != null && selectedDay.year == year && selectedDay.month == month) {
            selected = selectedDay.day;
        }
        monthView.setMonthParams(selected, year, month, controller.getFirstDayOfWeek());
        // Forces a redraw of a recycled view whose month has changed.
        monthView.invalidate();
        return monthView;
    }

    /**
     * A day as year, zero-based month and day of month.
     */
    public static class SelectedDateInfo {
        public int year;
        public int month;
        public int day;

        public SelectedDateInfo(Calendar calendar) {
            this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        public SelectedDateInfo(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }
    }
}
