/*
 * Lists every year from the controller's min year to its max year, one fixed-height row each, and
 * keeps the selected year centred and marked. A tap reports the chosen year to the controller.
 * When the controller later calls onChanged, the rows are rebound and the list scrolls to the
 * selected year.
 */
package com.belbemex.core.controllers.components.editable.datepicker.date;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import unnamed.DatePickerDialogFragment;

/**
 * YearPickerView lists the years from the controller's min year to its max year. Picking one
 * reports it to the controller.
 */
public class YearPickerView extends ListView implements AdapterView.OnItemClickListener, DatePickerDialogFragment.OnDateChangedListener {

    private final DatePickerController controller;
    private final YearAdapter adapter;
    private final int rowHeight;

    public YearPickerView(Context context, DatePickerController controller) {
        super(context);
        this.controller = controller;
        this.controller.addListener(this);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A 48dp row height, reused by the fading edge, by each row's layout params and by the
        // centring offset in onChanged.
        rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setVerticalFadingEdgeEnabled(true);
        setFadingEdgeLength(rowHeight);

        adapter = new YearAdapter();
        setAdapter(adapter);
        setOnItemClickListener(this);
        // An empty StateListDrawable removes the list's own press highlight, and
        // YearPickerTextView marks the selected year instead.
        setSelector(new StateListDrawable());
        setDividerHeight(0);
        onChanged();
    }

    @Override
    public void onChanged() {
        adapter.notifyDataSetChanged();
        // The position is the year's offset from the min year, so min year + 5 is row 5.
        final int position = controller.getSelectedDateInfo().year - controller.getMinYear();
        post(new Runnable() {
            public void run() {
                // Posted so that getHeight returns the laid-out height. Subtracting half a row
                // from half the list height puts the row in the middle: for a 480px list with 96px
                // rows, the row sits 192px from the top.
                setSelectionFromTop(position, getHeight() / 2 - rowHeight / 2);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reports the tapped row's year and refreshes the marks right away, without waiting for
        // onChanged.
        controller.onYearChanged(controller.getMinYear() + position);
        adapter.notifyDataSetChanged();
    }

    private final class YearAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The range is inclusive, so a min year equal to the max year still gives one row.
            return controller.getMaxYear() - controller.getMinYear() + 1;
        }

        @Override
        public Object getItem(int position) {
            return controller.getMinYear() + position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            YearPickerTextView yearText;
            if (convertView != null) {
                yearText = (YearPickerTextView) convertView;
            } else {
                yearText = new YearPickerTextView(parent.getContext(), null);
                yearText.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
                yearText.setGravity(Gravity.CENTER);
            }
            int year = controller.getMinYear() + position;
            yearText.setText(String.valueOf(year));
            // Every bind recomputes the mark, so a recycled row never keeps the state of a
            // previous year.
            yearText.setSelectedState(controller.getSelectedDateInfo().year == year);
            yearText.requestLayout();
            return yearText;
        }
    }
}
