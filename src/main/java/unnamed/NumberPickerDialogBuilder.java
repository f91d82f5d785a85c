package unnamed;


import com.belbemex.core.R;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import java.util.Arrays;

/**
 * Dialog builder for picking an amount together with a unit. The unit is reported to the listener
 * by its label.
 */
public class NumberPickerDialogBuilder extends AlertDialog.Builder {
    private NumberPicker numberPicker;
    private NumberPicker unitPicker;
    private int selectedUnitIndex = 0;
    private int selectedNumber;
    private TextView valueText;
    private TextView unitText;
    private CharSequence message;
    private OnNumberAndUnitSelectedListener listener;
    /**
     * unitPicker indices map into this array, and the label at the chosen index is what the
     * listener receives.
     */
    private String[] units = {"Day", "Week", "Month"};
    private int minValue = 0;
    private int maxValue = 59;
    /**
     * RelativeLayout.LayoutParams takes pixels, so this is 100 × 100 px.
     */
    private int dialogWidth = 100;
    private int dialogHeight = 100;

    public NumberPickerDialogBuilder(final Context context) {
        super(context);
    }

    private void setupListeners(){
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
               // Updates the label only. The number is read from the picker when the button is
               // clicked.
               valueText.setText(newVal + "");

            }
        });

        unitPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                unitText.setText(units[newVal]);
                // The click handler reads this field rather than unitPicker.getValue().
                selectedUnitIndex = newVal;

            }
        });

    }
    public NumberPickerDialogBuilder setMessageAndListener(CharSequence message, OnNumberAndUnitSelectedListener listener) {
        this.message = message;
        this.listener = listener;
        return this;
    }



    /**
     * A null or unknown unit leaves both the amount and the unit unchanged.
     */
    public NumberPickerDialogBuilder setSelectedUnit(int amount,String timeUnit) {
        if (timeUnit != null && Arrays.asList(units).contains(timeUnit)) {
            selectedNumber = amount;
            selectedUnitIndex = Arrays.asList(units).indexOf(timeUnit);
        }
        return this;
    }

    @Override
    public AlertDialog create() {
        // A new layout is inflated on every call to create(), and the view fields are replaced with it.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Create the custom layout view
        View dialogView = inflater.inflate(R.layout.number_picker_dialog, null);
        numberPicker = dialogView.findViewById(R.id.numberPicker);
        unitPicker = dialogView.findViewById(R.id.unitPicker);
        valueText = dialogView.findViewById(R.id.value_text);
        unitText = dialogView.findViewById(R.id.unit_text);

        // Set up the number picker
        numberPicker.setMinValue(minValue);
        // The ranges are set before the values, because NumberPicker bounds setValue by its
        // current range.
        unitPicker.setMinValue(0);
        numberPicker.setMaxValue(maxValue);
        unitPicker.setMaxValue(units.length - 1);
        unitPicker.setDisplayedValues(units);
        numberPicker.setValue(selectedNumber);
        unitPicker.setValue(selectedUnitIndex);
        // Set custom dimensions for the parent view
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                dialogWidth,
                dialogHeight
        );
        dialogView.setLayoutParams(layoutParams);

        setView(dialogView);
        valueText.setText(selectedNumber + "");
        unitText.setText(units[selectedUnitIndex]);

        setupListeners();

        if (message != null && listener != null) {
            // Calls super.setPositiveButton because this class's own setPositiveButton ignores its arguments.
            super.setPositiveButton(message, new DialogInterface.OnClickListener() {
                // The listener is captured when the dialog is built. A later setMessageAndListener
                // does not affect this dialog.
                private OnNumberAndUnitSelectedListener selectedListener = listener;

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Clearing focus commits any text typed into a picker before getValue reads
                    // it.
                    numberPicker.clearFocus();
                    unitPicker.clearFocus();
                    selectedListener.onSelected(dialogInterface, numberPicker.getValue(), units[selectedUnitIndex]);
                }
            });
        } else if (message != null) {
            // With a message but no listener, the button is shown without a selection callback.
            super.setPositiveButton(message, null);
        }

        return super.create();
    }

    /**
     * @deprecated Use {@link #setMessageAndListener(CharSequence, OnNumberAndUnitSelectedListener)} instead.
     */
    @Deprecated
    @Override
    public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // Ignores both arguments and returns null. create() reaches the builder's own version through
        // super.setPositiveButton.
        return null;
    }

    /**
     * An interface for capturing the selected number and unit from the {@link NumberPickerDialogBuilder}
     */
    public interface OnNumberAndUnitSelectedListener extends DialogInterface.OnClickListener {

        /**
         * A method to be called when the user has selected a number and unit from the dialog.
         *
         * @param dialog The parent dialog
         * @param number The selected number
         * @param unit   The selected unit as a String
         */
        void onSelected(DialogInterface dialog, int number, String unit);
    }
}
