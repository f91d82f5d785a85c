package com.belbemex.core.controllers.components.editable.datepicker.date;

import java.util.Calendar;

import unnamed.DatePickerDialogFragment;

/**
 * What the year, month and day pages ask of the dialog that hosts them: the range, the selection,
 * and where to report a pick. Months are zero-based.
 */
public interface DatePickerController {

    void onYearChanged(int year);

    void onMonthChanged(int month);

    void onDaySelected(int year, int month, int day);

    /** The month title of the day page was clicked. */
    void onYearClicked();

    void addListener(DatePickerDialogFragment.OnDateChangedListener listener);

    DayViewFactory.SelectedDateInfo getSelectedDateInfo();

    int getFirstDayOfWeek();

    int getMinYear();

    int getMaxYear();

    Calendar getMinDate();

    Calendar getMaxDate();

    /** True when the day can't be picked: disabled, or outside the min/max range. */
    boolean isDateSelectable(int year, int month, int day);

    boolean is24HourView();
}
