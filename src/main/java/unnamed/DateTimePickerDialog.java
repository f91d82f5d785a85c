/*
 * Shows an AlertDialog holding a DatePicker and a TimePicker and reports the picked values to a
 * DateTimeSelectionListener. Date and time changes, and each touch release after a 100 ms delay,
 * push the current values through onDateTimeChanged. The Set button first checks the values
 * against optional minimum and maximum dates and only then calls onDateTimeSet. The Set, Clear and
 * Cancel buttons get their click listeners in onShow, which lets onClick keep the dialog open when
 * validation fails and list error text in messageView. showDate and showTime decide which fields
 * carry real values, and the hidden part is reported as zeros.
 */
package unnamed;


import com.belbemex.core.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belbemex.core.helpers.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;

@Deprecated
public class DateTimePickerDialog extends AlertDialog implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener,
        DialogInterface.OnShowListener, View.OnClickListener {

    /**
     * Months follow DatePicker and count from 0. onDateTimeChanged fires on every edit, while
     * onDateTimeSet fires only after a validated Set press or a forced updateDateTime.
     */
    public interface DateTimeSelectionListener {
        public void onDateTimeSet(DatePicker view, TimePicker timeView, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute);

        public void onDateTimeChanged(DatePicker view, TimePicker timeView, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute);

        public void onClearRequested();

        public void onCancelRequested();
    }

    private final DateTimeSelectionListener listener;
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private final TextView messageView;
    private Calendar maxDate;
    /**
     * When true, each Set press replaces maxDate with the current time before validating.
     */
    private boolean hasMaxDate;
    private Calendar minDate;
    /**
     * When true, each Set press replaces minDate with the current time before validating.
     */
    private boolean hasMinDate;
    private boolean showDate = true;
    private boolean showTime = true;
    /**
     * A set, so a repeated bound message appears only once, and its iteration order is
     * unspecified. beforeMaxMessage and afterMinMessage keep the last text added, so the next Set
     * press can remove it.
     */
    private HashSet<CharSequence> errorMessages = new HashSet<CharSequence>();
    private String beforeMaxMessage;
    private String afterMinMessage;

    public DateTimePickerDialog(Context context, DateTimeSelectionListener listener) {
        // Passing -1 for every field makes updateDateTime show today's date and leave the time
        // picker at its current time.
        this(context, THEME_HOLO_LIGHT, listener, -1, -1, -1, -1, -1);
    }

    public DateTimePickerDialog(Context context, DateTimeSelectionListener listener, int year, int month, int dayOfMonth, int hourOfDay, int minute) {
        this(context, THEME_HOLO_LIGHT, listener, year, month, dayOfMonth, hourOfDay, minute);
    }

    public DateTimePickerDialog(Context context, int theme, DateTimeSelectionListener listener, int year, int month, int dayOfMonth, int hourOfDay,
            int minute) {
        super(context, theme);
        this.listener = listener;

        // Buttons are added with null listeners and wired in onShow, once getButton can return the
        // built button views.
        this.setButton(BUTTON_POSITIVE, "Set", (OnClickListener) null);
        this.setButton(BUTTON_NEUTRAL, "Clear", (OnClickListener) null);
        this.setButton(BUTTON_NEGATIVE, "Cancel", (OnClickListener) null);
        this.setOnShowListener(this);
        View rootView = View.inflate(context, R.layout.dateTimePickerDialog, null);
        // The frame sees touches aimed at the pickers without consuming them, because it always
        // returns the superclass result.
        FrameLayout frame = new FrameLayout(getContext()) {

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Report the picked values once the touch has been handled by the pickers
                        datePicker.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                notifyAfterTouch();
                            }
                        }, 100);
                        break;
                    default:
                        break;
                }
                return super.onInterceptTouchEvent(ev);
            }
        };
        frame.addView(rootView);
        this.setView(frame);
        datePicker = (DatePicker) rootView.findViewById(R.id.datePicker);
        timePicker = (TimePicker) rootView.findViewById(R.id.timePicker);
        messageView = (TextView) rootView.findViewById(R.id.messageText);
        timePicker.setOnTimeChangedListener(this);
        // Runs last because it needs both pickers assigned. Passing false for force keeps the
        // listener from receiving onDateTimeSet during construction.
        updateDateTime(year, month, dayOfMonth, hourOfDay, minute, false);
    }

    private void notifyAfterTouch() {
        notifyListener();
    }

    /**
     * Rebuilds the text from empty and joins the entries with newlines, with none after the last.
     * It hides the view when the set is empty.
     */
    private void updateErrorMessages() {
        messageView.setText("");
        if (errorMessages.isEmpty()) {
            setMessageVisible(false);
        } else {
            setMessageVisible(true);
            for (Iterator<CharSequence> it = errorMessages.iterator(); it.hasNext();) {
                CharSequence sequence = it.next();
                messageView.append(sequence);
                if (it.hasNext()) {
                    messageView.append("\n");
                }
            }
        }
    }

    /**
     * With only the date shown, hour and minute are sent as 0; with only the time shown, year,
     * month and day are 0. Nothing is sent when there is no listener or when both flags are false.
     */
    public void notifyListener() {
        if (listener != null) {
            if (showTime && showDate) {
                listener.onDateTimeChanged(datePicker, timePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            } else if (showDate) {
                listener.onDateTimeChanged(datePicker, timePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0);
            } else if (showTime) {
                listener.onDateTimeChanged(datePicker, timePicker, 0, 0, 0, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            }
        }
    }

    public void updateDateTime(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, boolean force) {
        // A non-positive year or day, or a negative month, replaces the whole date with today's.
        // An hour or minute below 0 leaves that picker field unchanged. For example, (0, 5, 10,
        // 14, 30) shows today at 14:30.
        if (year <= 0 || monthOfYear < 0 || dayOfMonth <= 0) {
            GregorianCalendar calendar = new GregorianCalendar();
            year = calendar.get(Calendar.YEAR);
            monthOfYear = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        }
        // init also registers this dialog as the date change listener, so later date edits reach
        // onDateChanged.
        datePicker.init(year, monthOfYear, dayOfMonth, this);
        if (hourOfDay >= 0) {
            timePicker.setCurrentHour(hourOfDay);
        }
        if (minute >= 0) {
            timePicker.setCurrentMinute(minute);
        }
        // The listener gets the values after the date fallback only, so an hour or minute of -1
        // reaches onDateTimeSet unchanged.
        if (force) {
            if (listener != null) {
                listener.onDateTimeSet(datePicker, timePicker, year, monthOfYear, dayOfMonth, hourOfDay, minute);
            }
        }
    }

    /**
     * Splits the Date in the default time zone, and seconds are dropped.
     */
    public void setDateTime(Date date, boolean force) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        updateDateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), force);
    }

    public void setMessageVisible(boolean visible) {
        messageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Caps the picker at the current instant and turns on hasMaxDate, so each later Set press
     * recomputes the cap from the clock.
     */
    public void limitMaxToNow() {
        hasMaxDate = true;
        datePicker.setMaxDate(new Date().getTime());
    }

    @Override
    public void onClick(View v) {
        // Stays true unless validation fails, so Clear, Cancel and a valid Set all dismiss the
        // dialog.
        boolean closeDialog = true;
        if (v == getButton(BUTTON_POSITIVE)) {
            boolean maxMinValid = true;
            // Locals start from the stored bounds. When a has-flag is set, the bound is replaced
            // with the present time.
            Calendar maxDate = this.maxDate;
            Calendar minDate = this.minDate;
            Calendar date = null;
            if (showDate) {
                if (showTime) {
                    date = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
                            timePicker.getCurrentMinute());
                } else {
                    date = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
                if (hasMaxDate) {
                    // Rebuilt on each press from now with seconds zeroed (milliseconds are kept)
                    // and cut to the start of the day when only the date is shown. It is then
                    // stored and pushed to the picker.
                    maxDate = new GregorianCalendar();
                    maxDate.setTime(new Date());
                    maxDate.set(Calendar.SECOND, 0);
                    if (!showTime) {
                        maxDate = DateUtils.startOfDayCopy(maxDate);
                    }
                    this.maxDate = maxDate;
                    datePicker.setMaxDate(maxDate.getTime().getTime());
                }
                if (hasMinDate) {
                    minDate = new GregorianCalendar();
                    minDate.setTime(new Date());
                    minDate.set(Calendar.SECOND, 0);
                    if (!showTime) {
                        minDate = DateUtils.startOfDayCopy(minDate);
                    }
                    this.minDate = minDate;
                    datePicker.setMinDate(minDate.getTime().getTime());
                }
                // Date-only picks compare at day precision. With a cap at 15:20 today, picking
                // today passes because both sides start at midnight.
                if (maxDate != null) {
                    if (!showTime) {
                        maxDate = DateUtils.startOfDayCopy(maxDate);
                    }
                    // A pick equal to a bound passes, since only a date strictly after the max or
                    // strictly before the min fails.
                    maxMinValid = true & !date.after(maxDate);
                }
                if (minDate != null) {
                    if (!showTime) {
                        minDate = DateUtils.startOfDayCopy(minDate);
                    }
                    maxMinValid = maxMinValid & !date.before(minDate);
                }
            }
            // Old bound messages are removed before the outcome is shown, so stale text does not
            // linger after a valid pick or a changed bound.
            if (beforeMaxMessage != null) {
                errorMessages.remove(beforeMaxMessage);
            }
            if (afterMinMessage != null) {
                errorMessages.remove(afterMinMessage);
            }
            if (maxMinValid) {
                updateErrorMessages();
                if (listener != null) {
                    datePicker.clearFocus();
                    timePicker.clearFocus();
                    if (showTime && showDate) {
                        listener.onDateTimeSet(datePicker, timePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                    } else if (showDate) {
                        listener.onDateTimeSet(datePicker, timePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0);
                    } else if (showTime) {
                        listener.onDateTimeSet(datePicker, timePicker, 0, 0, 0, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                    }
                }
            } else {
                // Each existing bound adds its message, even when only the other bound was
                // violated.
                if (maxDate != null) {
                    beforeMaxMessage = "Please select date before " + DateUtils.DATE_TIME_FORMAT.format(maxDate.getTime());
                    errorMessages.add(beforeMaxMessage);
                }
                if (minDate != null) {
                    afterMinMessage = "Please select date after " + DateUtils.DATE_TIME_FORMAT.format(minDate.getTime());
                    errorMessages.add(afterMinMessage);
                }
                updateErrorMessages();
                // Keeps the dialog open so the user can correct the pick.
                closeDialog = false;
            }
        } else if (v == getButton(BUTTON_NEUTRAL)) {
            if (listener != null) {
                listener.onClearRequested();
            }
        } else if (v == getButton(BUTTON_NEGATIVE)) {
            if (listener != null) {
                listener.onCancelRequested();
            }
        }
        if (closeDialog) {
            this.dismiss();
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        notifyListener();
    }

    /**
     * Reads the five keys written by onSaveInstanceState, and a missing key reads as 0. init again
     * registers this dialog as the date listener.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int year = savedInstanceState.getInt("year");
        int month = savedInstanceState.getInt("month");
        int day = savedInstanceState.getInt("day");
        int hour = savedInstanceState.getInt("hour");
        int minute = savedInstanceState.getInt("minute");
        datePicker.init(year, month, day, this);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    @Override
    public Bundle onSaveInstanceState() {
        // Adds the picker values to the base dialog state under the keys that
        // onRestoreInstanceState reads.
        Bundle state = super.onSaveInstanceState();
        state.putInt("year", datePicker.getYear());
        state.putInt("month", datePicker.getMonth());
        state.putInt("day", datePicker.getDayOfMonth());
        state.putInt("hour", timePicker.getCurrentHour());
        state.putInt("minute", timePicker.getCurrentMinute());
        return state;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Button buttonSet = getButton(BUTTON_POSITIVE);
        buttonSet.setOnClickListener(this);
        getButton(BUTTON_NEUTRAL).setOnClickListener(this);
        getButton(BUTTON_NEGATIVE).setOnClickListener(this);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        notifyListener();
    }
}
