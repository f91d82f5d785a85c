/*
 * Date picker dialog that shows only spinners, keeps a fixed title from a string resource, and
 * adds Clear and Cancel buttons routed through its own onClick. Clear sends -1 for year, month and
 * day to the same listener that receives real dates. Cancel dismisses the dialog and then runs the
 * back-press handling. Any other button goes to the superclass.
 */
package unnamed;


import com.belbemex.core.R;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;


@Deprecated
public class ClearableDatePickerDialog extends DatePickerDialog {

	private int title;
	/**
	 * Same callback that is passed to the superclass, kept here so onClick can send the clear
	 * signal itself.
	 */
	private final OnDateSetListener listener;

	public ClearableDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack,  year, monthOfYear, dayOfMonth);

		this.listener = callBack;

		this.getDatePicker().setCalendarViewShown(false);
		this.getDatePicker().setSpinnersShown(true);

		title = R.string.datePickerTitle;
		setTitle(title);

		/*
		 * Set Button Clear
		 */
		setButton(DialogInterface.BUTTON_NEUTRAL, "Clear", this);

		setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", this);
	}

	@Override
	public void onClick(DialogInterface dialog,int item){
		if (item == BUTTON_NEGATIVE) {
			dismiss();
			onBackPressed();
		}else if (item == BUTTON_NEUTRAL) {
			// Callers have to treat -1 in all three values as "no date" rather than as a real
			// date.
			listener.onDateSet(getDatePicker(), -1, -1, -1);
		} else {
			super.onClick(dialog, item);
		}
	}


	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		super.onDateChanged(view, year, month, day);
		// Sets the fixed title again after the superclass has handled the date change.
		setTitle(title);
	}

	@Override
	protected void onStop() {
		// intentionally does not call super.onStop()
	}
}
