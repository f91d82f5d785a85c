/*
 * Month row text view that draws differently when selected. onDraw picks the selected or normal
 * text size from dimension resources and copies the flag into the view's selected state.
 * getContentDescription formats the text through descriptionFormat only when the row is selected.
 * setSelectedState only stores the flag, so callers must request a layout or redraw for the change
 * to show.
 */
package com.belbemex.core.controllers.components.editable.datepicker.date;


import com.belbemex.core.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;


public class MonthPickerTextView extends AppCompatTextView {

    private final String descriptionFormat = "";
    private boolean selected;

    public MonthPickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedState(boolean selected) {
        this.selected = selected;
    }

    @SuppressLint("GetContentDescriptionOverride")
    @Override
    public CharSequence getContentDescription() {
        CharSequence text = getText();
        if (selected) {
            return String.format(descriptionFormat, text);
        } else {
            return text;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (selected) {
            setTextSize(getResources().getDimension(R.dimen.MONTH_TEXT_SIZE_SELECTED));
        } else {
            setTextSize(getResources().getDimension(R.dimen.MONTH_TEXT_SIZE));
        }

        setSelected(selected);
        super.onDraw(canvas);
    }
}
