/*
 * Makes the day page's adapter build SimpleMonthView rows, created without XML attributes and
 * sharing the adapter's controller.
 */
package com.belbemex.core.controllers.components.editable.datepicker.date;

import android.content.Context;

/**
 * Builds SimpleMonthView month views.
 */
public class SimpleDayViewFactory extends DayViewFactory {

    public SimpleDayViewFactory(Context context, DatePickerController controller) {
        super(context, controller);
    }

    @Override
    public BaseMonthView createMonthView(Context context) {
        return new SimpleMonthView(context, null, controller);
    }
}
