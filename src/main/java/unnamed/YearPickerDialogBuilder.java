package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

/**
 * Dialog builder for picking a year on a NumberPicker between a min and a max year. The year is
 * read when the positive button is clicked.
 */
public class YearPickerDialogBuilder extends AlertDialog.Builder {
    private int minYear = 1900;
    private int maxYear = Calendar.getInstance().get(Calendar.YEAR);
    private int selectedYear = maxYear;
    private CharSequence positiveText;
    private OnYearSelectedListener listener;

    public YearPickerDialogBuilder(Context context) {
        super(context);
    }

    public YearPickerDialogBuilder setMinYear(int minYear) {
        this.minYear = minYear;
        return this;
    }

    public YearPickerDialogBuilder setMaxYear(int maxYear) {
        this.maxYear = maxYear;
        return this;
    }

    public YearPickerDialogBuilder setSelectedYear(int year) {
        this.selectedYear = year;
        return this;
    }

    public YearPickerDialogBuilder setPositiveButton(CharSequence text, OnYearSelectedListener listener) {
        this.positiveText = text;
        this.listener = listener;
        return this;
    }

    @Override
    public AlertDialog create() {
        final NumberPicker yearPicker = new NumberPicker(getContext());
        // The range is set before the value, because NumberPicker bounds setValue by its range.
        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(maxYear);
        yearPicker.setValue(Math.max(minYear, Math.min(maxYear, selectedYear)));
        yearPicker.setWrapSelectorWheel(false);
        setView(yearPicker);

        if (positiveText != null) {
            final OnYearSelectedListener yearListener = listener;
            super.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing focus commits a year still being typed before it is read.
                    yearPicker.clearFocus();
                    if (yearListener != null) {
                        yearListener.onYearSelected(dialog, yearPicker.getValue());
                    }
                }
            });
        }
        return super.create();
    }

    public interface OnYearSelectedListener {
        void onYearSelected(DialogInterface dialog, int year);
    }
}
