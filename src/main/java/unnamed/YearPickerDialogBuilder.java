package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialog builder for picking a year between a minimum and a maximum; the positive button reports
 * the chosen year to its listener.
 */
public class YearPickerDialogBuilder extends AlertDialog.Builder {
    private int minYear = 1900;
    private int maxYear = 2100;
    private int selectedYear = 1980;
    private CharSequence positiveText;
    private OnYearSelectedListener listener;

    public interface OnYearSelectedListener {
        void onYearSelected(DialogInterface dialog, int year);
    }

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

    public YearPickerDialogBuilder setSelectedYear(int selectedYear) {
        this.selectedYear = selectedYear;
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
            super.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing focus commits a year typed into the picker before it is read.
                    yearPicker.clearFocus();
                    if (listener != null) {
                        listener.onYearSelected(dialog, yearPicker.getValue());
                    }
                }
            });
        }
        return super.create();
    }
}
