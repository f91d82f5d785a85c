/*
 * Shows the scrolling months of the day page and keeps them in step with the controller's
 * selection. setController registers this view as a listener, builds the adapter through the
 * subclass's factory method and runs onChanged once. After that, each change notification passes
 * the new selection to the adapter and scrolls the list to the selected month.
 */
package com.belbemex.core.controllers.components.editable.datepicker.date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

import unnamed.DatePickerDialogFragment;

/**
 * Scrolling list of months on the day page. Follows the controller's selection and scrolls to the
 * selected month whenever it changes.
 */
public abstract class DayPickerView extends ListView implements DatePickerDialogFragment.OnDateChangedListener {

    /**
     * The attrs constructor leaves both fields unset, so setController must run before onChanged.
     */
    private DatePickerController controller;
    private DayViewFactory adapter;

    public DayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DayPickerView(Context context, DatePickerController controller) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setDividerHeight(0);
        setVerticalScrollBarEnabled(false);
        setController(controller);
    }

    public abstract DayViewFactory createDayViewFactory(Context context, DatePickerController controller);

    public void setController(DatePickerController controller) {
        this.controller = controller;
        controller.addListener(this);
        adapter = createDayViewFactory(getContext(), controller);
        setAdapter(adapter);
        onChanged();
    }

    @Override
    public void onChanged() {
        DayViewFactory.SelectedDateInfo selected = controller.getSelectedDateInfo();
        adapter.setSelectedDay(selected);
        final int position = adapter.getPosition(selected.year, selected.month);
        post(new Runnable() {
            @Override
            public void run() {
                // Posted, so the jump runs after the current pass, once the list has taken the
                // adapter's refreshed data.
                setSelection(position);
            }
        });
    }
}
