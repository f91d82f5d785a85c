/*
 * Extends the platform time picker dialog with a negative button labelled "Cancel" that dismisses
 * the dialog and then calls onBackPressed. onStop is overridden with an empty body, so the
 * superclass stop handling is not run.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A TimePickerDialog with a "Cancel" button that dismisses the dialog.
 */

@Deprecated
public class CancelableTimePickerDialog extends TimePickerDialog {

    public CancelableTimePickerDialog(Context context,
                                      OnTimeSetListener listener,
                                      int hourOfDay, int minute,
                                      boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);

        setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is registered only for the negative button, and this check repeats
                // that condition.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    CancelableTimePickerDialog.this.dismiss();
                    CancelableTimePickerDialog.this.onBackPressed();
                }
            }
        });
    }

    // intentionally does nothing
    @Override
    protected void onStop() {}

}
