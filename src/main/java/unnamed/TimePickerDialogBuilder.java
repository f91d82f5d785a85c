/*
 * Builds an AlertDialog around an inflated layout with three NumberPickers for hours, minutes and
 * seconds. Callers set the button label, listener and initial time through withTitle and
 * withInitialTime before create. create applies the fixed ranges and initial values and attaches a
 * positive button that reports the picked time.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

public class TimePickerDialogBuilder extends androidx.appcompat.app.AlertDialog.Builder {
    private CharSequence title;
    private OnTimeSetListener listener;
    private int minHour;
    private int minMinute;
    private int minSecond;
    /**
     * Ranges are 0–9 hours, 0–23 minutes and 0–59 seconds, since the minimum fields default to 0.
     */
    private int maxHour = 9;
    private int maxMinute = 23;
    private int maxSecond = 59;
    private int initHour;
    private int initMinute;
    private int initSecond;
    /**
     * Applied in create as RelativeLayout.LayoutParams, so these are pixel sizes.
     */
    private int width = 100;
    private int height = 100;

    public TimePickerDialogBuilder(Context context) {
        super(context);
    }

    public TimePickerDialogBuilder withTitle(CharSequence title, OnTimeSetListener listener) {
        this.title = title;
        this.listener = listener;
        return this;
    }

    public TimePickerDialogBuilder withInitialTime(int hour, int minute, int second) {
        this.initHour = hour;
        this.initMinute = minute;
        this.initSecond = second;
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog create() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(com.belbemex.core.R.layout.timePickerDialog, null);

        final NumberPicker hourPicker = (NumberPicker) v.findViewById(com.belbemex.core.R.id.hourPicker);
        final NumberPicker minutePicker = (NumberPicker) v.findViewById(com.belbemex.core.R.id.minutePicker);
        final NumberPicker secondPicker = (NumberPicker) v.findViewById(com.belbemex.core.R.id.secondPicker);

        hourPicker.setMinValue(minHour);
        minutePicker.setMinValue(minMinute);
        secondPicker.setMinValue(minSecond);
        hourPicker.setMaxValue(maxHour);
        minutePicker.setMaxValue(maxMinute);
        secondPicker.setMaxValue(maxSecond);

        hourPicker.setValue(initHour);
        minutePicker.setValue(initMinute);
        secondPicker.setValue(initSecond);
        v.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        setView(v);

        // The title is used as the positive button's label, not as the dialog's title. Without a
        // title no button is added; with a title but no listener, the button only closes the
        // dialog.
        if (title != null && listener != null) {
            // Goes through super because this class's own setPositiveButton override does nothing.
            super.setPositiveButton(title, new DialogInterface.OnClickListener() {
                private OnTimeSetListener timeListener = listener;

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing focus commits any value typed into a picker's text field before
                    // getValue reads it.
                    hourPicker.clearFocus();
                    minutePicker.clearFocus();
                    secondPicker.clearFocus();

                    timeListener.onTimeSet(dialog, hourPicker.getValue(), minutePicker.getValue(), secondPicker.getValue());
                }
            });
        } else if (title != null) {
            super.setPositiveButton(title, null);
        }
        return super.create();
    }

    @Override
    @Deprecated
    public androidx.appcompat.app.AlertDialog.Builder setView(int listAdapter) {
        return null;
    }

    @Override
    @Deprecated
    public androidx.appcompat.app.AlertDialog.Builder setPositiveButton(CharSequence message, DialogInterface.OnClickListener o) {
        return null;
    }

    /**
     * Because it extends OnClickListener, implementers must also provide onClick, although the
     * button created here calls only onTimeSet.
     */
    public interface OnTimeSetListener extends DialogInterface.OnClickListener {
        void onTimeSet(DialogInterface dialog, int hourOfDay, int minute, int seconds);
    }
}
