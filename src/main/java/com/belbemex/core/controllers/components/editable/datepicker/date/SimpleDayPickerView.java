/*
 * Day picker variant that supplies a SimpleDayViewFactory as its day view factory, built from the
 * given context and controller.
 */
package com.belbemex.core.controllers.components.editable.datepicker.date;

import android.content.Context;
import android.util.AttributeSet;

public class SimpleDayPickerView extends DayPickerView {

    public SimpleDayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDayPickerView(Context context, DatePickerController controller) {
        super(context, controller);
    }

    @Override
    public DayViewFactory createDayViewFactory(Context context, DatePickerController controller) {
        return new SimpleDayViewFactory(context, controller);
    }
}
