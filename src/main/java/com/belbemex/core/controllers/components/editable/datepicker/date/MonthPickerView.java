/*
 * Scrollable list of the twelve month names for the date picker. The shared DatePickerController
 * holds the selected month: rows read it when bound, a click writes it through onMonthChanged, and
 * the controller calls onChanged back on this view. onChanged then refreshes the rows and scrolls
 * to the selected month. selectedView tracks the row currently drawn as selected, so a click can
 * clear the old highlight before setting the new one.
 */
package com.belbemex.core.controllers.components.editable.datepicker.date;


import com.belbemex.core.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;


import java.util.Arrays;

import unnamed.DatePickerDialogFragment;

/**
 * MonthPickerView displays the month names. Clients can select a month from this view.
 */

public class MonthPickerView extends ListView implements AdapterView.OnItemClickListener, DatePickerDialogFragment.OnDateChangedListener {

    /**
     * Array index is the month number 0–11. It serves as the adapter position and is compared with
     * getSelectedDateInfo().month. Clicks are mapped back by text, so the names must be unique.
     */
    private static final String[] MONTH_NAMES = {"January", "February", "March", "April", "May",
            "June", "July", "August", "September", "October", "November", "December"};
    private final DatePickerController controller;
    private MonthAdapter adapter;
    private int rowHeight;
    private int edgeSize;

    private MonthPickerTextView selectedView;

    public MonthPickerView(Context context, DatePickerController controller) {
        super(context);

        this.controller = controller;
        // Registering here means this view receives onChanged for every later date change from the
        // controller.
        this.controller.addListener(this);

        ViewGroup.LayoutParams frame = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(frame);

        Resources res = context.getResources();
        rowHeight = res.getDimensionPixelOffset(R.dimen.MONTH_ROW_HEIGHT);
        edgeSize = res.getDimensionPixelOffset(R.dimen.MONTH_EDGE_SIZE);

        setVerticalFadingEdgeEnabled(true);
        // The fade length is a third of the edge size; for example, 90 px edges fade over 30 px.
        setFadingEdgeLength(edgeSize / 3);

        initAdapter();
        setOnItemClickListener(this);
        // An empty StateListDrawable removes the default selector highlight; selection is shown by
        // the row text views instead.
        setSelector(new StateListDrawable());
        setDividerHeight(0);
        // Initial refresh, so the list opens positioned on the controller's current month.
        onChanged();

    }

    /**
     * Maps a row back to its month number by its text, and returns -1 when the text is not one of
     * MONTH_NAMES.
     */
    private static int indexOfMonth(TextView monthView) {
        String text = monthView.getText().toString();

        return Arrays.asList(MONTH_NAMES).indexOf(text);
    }

    private void initAdapter() {
        adapter = new MonthAdapter();
        setAdapter(adapter);
    }

    @Override
    public void onChanged() {
        adapter.notifyDataSetChanged();
        scrollToMonth(controller.getSelectedDateInfo().month);
    }

    public void scrollToMonth(int month) {
        // The offset positions the row relative to the fading edge; for example, row height 60 and
        // edge size 90 give 30 - 45 = -15 px from the top.
        int offset = rowHeight / 2 - edgeSize / 2;
        selectFromTop(month, offset);
    }

    public void selectFromTop(final int position, final int offset) {
        // Posting defers the selection until the list has been laid out, so the call also works
        // from the constructor.
        post(new Runnable() {
            public void run() {
                setSelectionFromTop(position, offset);
                requestLayout();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        MonthPickerTextView clickedView = (MonthPickerTextView) view;
        if (clickedView != null) {

            // Clicking the already selected row skips the state swap but still reports the month
            // to the controller.
            if (clickedView != selectedView) {

                if (selectedView != null) {
                    selectedView.setSelectedState(false);
                    selectedView.requestLayout();
                }

                clickedView.setSelectedState(true);
                clickedView.requestLayout();
                selectedView = clickedView;
            }

            controller.onMonthChanged(indexOfMonth(clickedView));
            // Rebinding the rows keeps each visible row's selected state in step with the
            // controller's month.
            adapter.notifyDataSetChanged();
        }
    }

    private final class MonthAdapter extends BaseAdapter {

        MonthAdapter() {
        }

        /**
         * Binds the month name and its selected state to the row view.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            MonthPickerTextView monthText;
            if (convertView != null) {
                monthText = (MonthPickerTextView) convertView;
            } else {

                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                monthText = (MonthPickerTextView) inflater.inflate(R.layout.MONTH_ITEM, parent, false);
            }

            // The selected state comes from the controller, not from selectedView, so recycled
            // rows are always bound against the current month. The selected row that gets bound
            // becomes selectedView.
            boolean isSelected = controller.getSelectedDateInfo().month == position;
            monthText.setText(MONTH_NAMES[position]);
            monthText.setSelectedState(isSelected);
            monthText.requestLayout();

            if (isSelected) {
                selectedView = monthText;
            }

            return monthText;
        }

        @Override
        public int getCount() {
            return MONTH_NAMES.length;
        }

        @Override
        public Object getItem(int position) {
            return MONTH_NAMES[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
