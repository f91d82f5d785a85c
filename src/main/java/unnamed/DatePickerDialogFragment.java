/*
 * A dialog fragment that lets the user pick a date and, optionally, a time, checking the choice
 * against optional minimum and maximum dates. All choices live in selectedCalendar. The year, day
 * and month picker pages and the radial time picker call back through the controller methods,
 * which update it, refresh the labels, validate, and then notify the callback, the LiveData fields
 * and the registered listeners. Arguments built by createWithArguments are read in onCreate
 * through restoreState. onCreateView then binds views, builds the pages, restores saved state and
 * sets up the time picker, in that order. The callback travels inside the argument and saved-state
 * bundles.
 */
package unnamed;


import com.belbemex.core.R;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.belbemex.core.controllers.components.editable.datepicker.date.DatePickerController;
import com.belbemex.core.controllers.components.editable.datepicker.date.DayViewFactory;
import com.belbemex.core.controllers.components.editable.datepicker.date.MonthPickerView;
import com.belbemex.core.controllers.components.editable.datepicker.date.SimpleDayPickerView;
import com.belbemex.core.controllers.components.editable.datepicker.date.YearPickerView;
import com.belbemex.core.controllers.components.editable.datepicker.time.RadialPickerLayout;
import com.belbemex.core.controllers.components.editable.datepicker.time.TimePoint;
import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.views.components.datepicker.SelectableItemTextView;
import com.belbemex.corex.helpers.SingleEventLiveData;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the controller that the year, day and month picker views are built with, and as the
 * value listener of the radial time picker, so those views read bounds from this instance and push
 * selections through it.
 */
public class DatePickerDialogFragment extends DialogFragment
        implements DatePickerController, View.OnClickListener, RadialPickerLayout.OnValueSelectedListener
{
    /**
     * Final and reused, so the same instance is posted to dateLiveData and confirmedLiveData;
     * later edits to the selection show through whatever those observers received.
     */
    private final Calendar selectedCalendar = Calendar.getInstance();
    private Calendar maxDate;
    private Calendar minDate;
    private TextView yearLabel;
    private SelectableItemTextView dateLabel;
    private SelectableItemTextView timeLabel;
    private ViewAnimator viewAnimator;
    /**
     * Starts from the default calendar's week start; restoreState can overwrite it from the
     * "week_start" key.
     */
    private int firstDayOfWeek = selectedCalendar.getFirstDayOfWeek();
    /**
     * These fallback year bounds apply when no min or max date is set; getMinYear and getMaxYear
     * narrow them to the dates when the dates lie inside them.
     */
    private int minYear = 1900;
    private int maxYear = 2100;
    private HashSet<OnDateChangedListener> listeners = new HashSet<>();
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    private boolean timeVisible;
    private TimePoint selectedTime;
    private RadialPickerLayout radialPicker;
    private SelectableItemTextView minuteView;
    private SelectableItemTextView hourView;
    private LinearLayout timeContainer;
    private SelectableItemTextView amPmView;
    /**
     * Holds which radial page (hour or minute) is showing. -1 means none was chosen yet, and
     * setupTimePicker then starts on the hour page.
     */
    private int timePickerView;
    private DatePickerCallback callback;
    private Calendar[] disabledDays;
    private TextView errorText;
    /**
     * Insertion-ordered, so messages display in the order they were added; a duplicate message is
     * stored only once.
     */
    private LinkedHashSet<CharSequence> errors = new LinkedHashSet<>();
    /**
     * The last min and max messages are kept so that validateSelection can remove exactly those
     * texts before checking again.
     */
    private String maxError;
    private String minError;
    private String datetimeFormat;
    private boolean is12Hour;
    /**
     * Shared static formatters, built once with the default locale at class load.
     */
    private static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
    private static SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
    private static SimpleDateFormat minuteFormat = new SimpleDateFormat("mm", Locale.getDefault());
    private static SimpleDateFormat hour12Format = new SimpleDateFormat("hh", Locale.getDefault());
    private static SimpleDateFormat hour24Format = new SimpleDateFormat("HH", Locale.getDefault());

    /**
     * Typed as LiveData but created as MutableLiveData, which the casts in dispatchDateChanged and
     * onConfirmClick rely on.
     */
    public LiveData<Calendar> dateLiveData = new MutableLiveData<>();
    public LiveData<Calendar> confirmedLiveData = new MutableLiveData<>();
    public SingleEventLiveData<Void> positiveEvent = new SingleEventLiveData<>();
    public SingleEventLiveData<Void> negativeEvent = new SingleEventLiveData<>();
    public SingleEventLiveData<Void> resetEvent = new SingleEventLiveData<>();

    /**
     * Shows the dialog at once through the activity's support fragment manager and returns the
     * fragment that is being shown.
     */
    public static DatePickerDialogFragment newInstanceWithActivity(FragmentActivity activity,
            Date selectedDate,
            boolean withTime,
            Date minDate,
            Date maxDate,
            String datetimeFormat,
            DatePickerCallback datePickerCallback)
    {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        return showDialog(fragmentManager, selectedDate, withTime, minDate, maxDate, datetimeFormat, datePickerCallback);
    }

    /**
     * Same as above but with no callback, so results arrive only through the LiveData fields and
     * events.
     */
    public static DatePickerDialogFragment newInstanceWithManager(FragmentManager fragmentManager, Date selectedDate, boolean withTime, Date minDate, Date maxDate, String datetimeFormat)
    {
        return showDialog(fragmentManager, selectedDate, withTime, minDate, maxDate, datetimeFormat, null);
    }

    /**
     * Builds the fragment with its arguments and shows it under the tag "datepicker"; the
     * arguments are read later in onCreate, not here.
     */
    public static DatePickerDialogFragment showDialog(
            FragmentManager manager,
            Date selectedDate,
            boolean withTime,
            Date minDate,
            Date maxDate,
            String datetimeFormat,
            DatePickerCallback datePickerCallback)
    {

        DatePickerDialogFragment datePickerDialogFragment = createWithArguments(selectedDate, withTime, minDate, maxDate, datetimeFormat, datePickerCallback);
        datePickerDialogFragment.show(manager, "datepicker");
        return datePickerDialogFragment;
    }

    /**
     * For example, a minDate in 1985 gives 1985, while a minDate in 1850 or no minDate gives 1900.
     */
    @Override
    public int getMinYear()
    {
        return minDate != null && minDate.get(Calendar.YEAR) > minYear ? minDate.get(Calendar.YEAR) : minYear;
    }

    /**
     * Compares field by field (year, then month, then day), so the time of day is ignored, and
     * month is zero-based like Calendar.MONTH. For example, with a max of year 2024, month 2, day
     * 15, a query of (2024, 2, 16) ties on year and month and returns true at the day step, while
     * (2024, 3, 1) returns true at the month step.
     */
    private boolean isAfterMaxDate(int year, int month, int day)
    {
        if (maxDate == null)
        {
            return false;
        }

        if (year > maxDate.get(Calendar.YEAR))
        {
            return true;
        }

        if (year < maxDate.get(Calendar.YEAR))
        {
            return false;
        }

        if (month > maxDate.get(Calendar.MONTH))
        {
            return true;
        }

        if (month < maxDate.get(Calendar.MONTH))
        {
            return false;
        }

        return day > maxDate.get(Calendar.DATE);
    }

    /**
     * DAY_OF_MONTH is the same field as Calendar.DATE, so this agrees with the Calendar overload
     * of isBeforeMinDate.
     */
    private boolean isAfterMaxDate(Calendar calendar)
    {
        return isAfterMaxDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public boolean isDateSelectable(int year, int month, int day)
    {
        return isInDisabledDays(disabledDays, year, month, day) || isBeforeMinDate(year, month, day) || isAfterMaxDate(year, month, day);
    }

    /**
     * Mirrors isAfterMaxDate. For example, with a min of year 2024, month 2, day 15, a query of
     * (2024, 2, 14) ties on year and month and returns true because 14 < 15. Without a minDate the
     * result is always false.
     */
    private boolean isBeforeMinDate(int year, int month, int day)
    {
        if (minDate == null)
        {
            return false;
        }
        if (year < minDate.get(Calendar.YEAR))
        {
            return true;
        }
        if (year > minDate.get(Calendar.YEAR))
        {
            return false;
        }
        if (month < minDate.get(Calendar.MONTH))
        {
            return true;
        }
        if (month > minDate.get(Calendar.MONTH))
        {
            return false;
        }
        return day < minDate.get(Calendar.DATE);
    }

    private boolean isBeforeMinDate(Calendar calendar)
    {
        return isBeforeMinDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
    }

    /**
     * Validates first so the error view matches the new date before anyone is notified. When time
     * is hidden, the callback gets hour and minute as 0 whatever selectedCalendar holds.
     * dateLiveData is posted even when validation fails, through setValue, which LiveData requires
     * on the main thread.
     */
    private void dispatchDateChanged()
    {
        validateSelection();

        if (callback != null)
        {
            if (timeVisible)
            {
                callback.onDateSelected(
                        selectedCalendar.get(Calendar.YEAR),
                        selectedCalendar.get(Calendar.MONTH),
                        selectedCalendar.get(Calendar.DATE),
                        selectedCalendar.get(Calendar.HOUR_OF_DAY),
                        selectedCalendar.get(Calendar.MINUTE)
                );
            }
            else
            {
                callback.onDateSelected(
                        selectedCalendar.get(Calendar.YEAR),
                        selectedCalendar.get(Calendar.MONTH),
                        selectedCalendar.get(Calendar.DATE),
                        0,
                        0
                );
            }
        }
        ((MutableLiveData<Calendar>) dateLiveData).setValue(selectedCalendar);

    }

    /**
     * Called from onCreate with the arguments and from onCreateView with saved state; a null
     * bundle leaves every field untouched. Keys missing from the bundle reset timeVisible to false
     * and disabledDays, callback, the error texts and datetimeFormat to null. The min and max
     * dates, however, are only ever set, never cleared.
     */
    private void restoreState(Bundle savedInstanceState)
    {
        if (savedInstanceState == null)
        {
            return;
        }

        // Dates travel as java.util.Date, and the Calendar fields are rebuilt from them in the
        // default time zone.
        Date selectedDate = (Date) savedInstanceState.getSerializable("selected_date");
        if (selectedDate != null)
        {
            selectedCalendar.setTime(selectedDate);
        }

        Date minDate = (Date) savedInstanceState.getSerializable("min_date");
        if (minDate != null)
        {
            this.minDate = Calendar.getInstance();
            this.minDate.setTime(minDate);
        }

        Date maxDate = (Date) savedInstanceState.getSerializable("max_date");
        if (maxDate != null)
        {
            this.maxDate = Calendar.getInstance();
            this.maxDate.setTime(maxDate);
        }

        timeVisible = savedInstanceState.getBoolean("time_visible", false);

        firstDayOfWeek = savedInstanceState.getInt("week_start", selectedCalendar.getFirstDayOfWeek());

        disabledDays = (Calendar[]) savedInstanceState.getSerializable("disabled_days");

        callback = (DatePickerCallback) savedInstanceState.getSerializable("callback");

        // A missing key falls back to an empty set, so later add and remove calls always have a
        // set to work on.
        errors = (LinkedHashSet<CharSequence>) savedInstanceState.getSerializable("error_set");
        if (errors == null)
        {
            errors = new LinkedHashSet<>();
        }
        maxError = savedInstanceState.getString("max_error");
        minError = savedInstanceState.getString("min_error");

        datetimeFormat = savedInstanceState.getString("datetime_format");
        // Not stored in the bundle; recomputed from the restored format on every restore.
        is12Hour = is12HourFormat();
        if ((this.minDate != null || this.maxDate == null) && disabledDays == null)
        {
            computeDisabledDays();
        }

        // The page is restored only when one was saved. The argument bundle never carries this
        // key, so the call from onCreate, made while viewAnimator is still unset, skips it.
        int displayedView = savedInstanceState.getInt("view_animator_displayed_child_number", -1);
        if (displayedView != -1)
        {
            setDisplayedPage(displayedView);
        }

        // Read here but applied by setupTimePicker, which runs after restoreState in onCreateView.
        timePickerView = savedInstanceState.getInt("timepicker_view", -1);
    }

    /**
     * Maps the ViewAnimator child index written by saveState back to a page (0 year, 1 day, 2
     * month, 3 time); any other value shows the day page.
     */
    private void setDisplayedPage(int displayedView)
    {
        switch (displayedView)
        {
            case 0:
            {
                showYearPage();
            }
            break;
            case 1:
            {
                showDayPage();
            }
            break;
            case 2:
            {
                showMonthPage();
            }
            break;
            case 3:
            {
                showTimePage();
            }
            break;
            default:
            {
                showDayPage();
                break;
            }
        }

    }

    /**
     * Every click is routed to onClick, which tells views apart by reference. amPmView and
     * timeLabel get no listener here.
     */
    private void setListeners()
    {
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        neutralButton.setOnClickListener(this);
        yearLabel.setOnClickListener(this);
        dateLabel.setOnClickListener(this);
        hourView.setOnClickListener(this);
        minuteView.setOnClickListener(this);
    }

    /**
     * When time is true, every time header is marked selected and hour then activates either the
     * hour view or the minute view. When time is false, the activated states are left as they
     * were.
     */
    private void updateTabSelection(boolean time, boolean hour)
    {
        timeLabel.setSelected(time);
        amPmView.setSelected(time);
        hourView.setSelected(time);
        minuteView.setSelected(time);
        if (time)
        {
            hourView.setActivated(hour);
            minuteView.setActivated(!hour);
        }
    }

    /**
     * Serializable because it is stored in the argument and saved-state bundles. Month arrives
     * zero-based from Calendar.MONTH, and hour and minute are sent as 0 when time is hidden.
     */
    public interface DatePickerCallback extends Serializable
    {

        void onConfirm(int year, int month, int day, int hour, int minute);

        void onDateSelected(int year, int month, int day, int hour, int minute);

        void onReset();

        void onDismiss();

        void onCancel();
    }

    /**
     * Child 1 is the day picker, matching the order in which setupViews adds the views.
     */
    private void showDayPage()
    {
        yearLabel.setSelected(false);
        dateLabel.setSelected(true);
        updateTabSelection(false, true);
        viewAnimator.setDisplayedChild(1);

    }

    @Override
    public void onYearClicked()
    {
        showMonthPage();
    }

    /**
     * Child 3 exists only when setupViews added the radial picker. The chosen index is kept in
     * timePickerView so showTimePage can return to it.
     */
    private void showHourPage()
    {
        yearLabel.setSelected(false);
        dateLabel.setSelected(false);
        updateTabSelection(true, true);
        viewAnimator.setDisplayedChild(3);
        timePickerView = RadialPickerLayout.HOUR_INDEX;
        radialPicker.setCurrentItemShowing(RadialPickerLayout.HOUR_INDEX, false);
    }

    private void showMinutePage()
    {
        yearLabel.setSelected(false);
        dateLabel.setSelected(false);
        updateTabSelection(true, false);
        viewAnimator.setDisplayedChild(3);
        timePickerView = RadialPickerLayout.MINUTE_INDEX;
        radialPicker.setCurrentItemShowing(RadialPickerLayout.MINUTE_INDEX, false);
    }

    /**
     * The date header stays selected because choosing a month belongs to the date tab.
     */
    private void showMonthPage()
    {
        yearLabel.setSelected(false);
        dateLabel.setSelected(true);
        updateTabSelection(false, true);
        viewAnimator.setDisplayedChild(2);
    }

    /**
     * Any value other than the hour index, including -1, opens the minute page.
     */
    private void showTimePage()
    {
        if (timePickerView == RadialPickerLayout.HOUR_INDEX)
        {
            showHourPage();
        }
        else
        {
            showMinutePage();
        }
    }

    private void showYearPage()
    {
        yearLabel.setSelected(true);
        dateLabel.setSelected(false);
        updateTabSelection(false, true);
        viewAnimator.setDisplayedChild(0);
    }

    /**
     * Rebuilds the text from scratch each time, joining messages with newlines and adding none
     * after the last, so two messages give two lines. An empty set hides the view through
     * setErrorVisible.
     */
    private void updateErrorView()
    {
        errorText.setText("");
        if (errors.isEmpty())
        {
            setErrorVisible(false);
        }
        else
        {
            setErrorVisible(true);
            Iterator<CharSequence> iterator = errors.iterator();
            while (iterator.hasNext())
            {
                CharSequence next = iterator.next();
                errorText.append(next);
                if (iterator.hasNext())
                {
                    errorText.append("\n");
                }
            }
        }
    }

    /**
     * Formats every header from selectedCalendar, so it must run after each change to the
     * selection. For example, at 14:05 the hour reads "02" with "PM" in 12-hour mode or "14" in
     * 24-hour mode, and the minute reads "05". AM_PM 0 is AM, and dots are stripped after
     * upper-casing.
     */
    private void updateLabels()
    {
        yearLabel.setText(yearFormat.format(selectedCalendar.getTime()));
        String daysOfWeek = selectedCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
        String format = dayMonthFormat.format(selectedCalendar.getTime());
        dateLabel.setText(daysOfWeek + ", " + format);
        if (is12Hour)
        {
            hourView.setText(hour12Format.format(selectedCalendar.getTime()).toUpperCase().replaceAll("\\.", ""));
            if (selectedCalendar.get(Calendar.AM_PM) == 0)
            {
                amPmView.setText("AM");
            }
            else
            {
                amPmView.setText("PM");
            }
        }
        else
        {
            hourView.setText(hour24Format.format(selectedCalendar.getTime()).toUpperCase().replaceAll("\\.", ""));
        }
        minuteView.setText(minuteFormat.format(selectedCalendar.getTime()).toUpperCase().replaceAll("\\.", ""));
    }

    /**
     * Iterates a HashSet, so listeners are called in no fixed order.
     */
    private void notifyListeners()
    {
        for (OnDateChangedListener listener : listeners)
        {
            listener.onChanged();
        }
    }

    /**
     * Runs when the view is built without saved state. It tells the callback and resetEvent first,
     * then validates so that an initial out-of-range date shows its error at once.
     */
    private void dispatchReset()
    {
        if (callback != null)
        {
            callback.onReset();
        }
        resetEvent.setValue(null);
        validateSelection();
    }

    /**
     * Drops the previous min and max messages before checking again so stale ones don't pile up,
     * while messages added through addError stay. Returns false if either bound fails. For
     * example, a min on the 10th and a selection on the 9th of the same month adds a message
     * formatted with datetimeFormat in the UK locale, or with DateUtils.DATE_FORMAT when no format
     * was given.
     */
    private boolean validateSelection()
    {
        if (minError != null)
        {
            errors.remove(minError);
        }
        if (maxError != null)
        {
            errors.remove(maxError);
        }
        SimpleDateFormat usedFormat;
        if (datetimeFormat != null)
        {
            usedFormat = new SimpleDateFormat(datetimeFormat, Locale.UK);
        }
        else
        {
            usedFormat = DateUtils.DATE_FORMAT;
        }
        boolean valid = true;
        if (isBeforeMinDate(selectedCalendar))
        {
            valid = false;
            // minDate is non-null here because isBeforeMinDate returns false without it.
            minError = "Please select date after or on " + usedFormat.format(minDate.getTime());
            errors.add(minError);
        }
        if (isAfterMaxDate(selectedCalendar))
        {
            valid = false;
            maxError = "Please select date before or on " + usedFormat.format(maxDate.getTime());
            errors.add(maxError);
        }
        updateErrorView();
        return valid;
    }

    private void clampDayOfMonth(Calendar calendar)
    {
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (currentDay > maxDay)
        {
            calendar.set(Calendar.DAY_OF_MONTH, maxDay);
        }
    }

    /**
     * The add order fixes the ViewAnimator child indices used everywhere else: 0 year, 1 day, 2
     * month, and 3 for the radial time picker, added only when timeVisible. This must run after
     * bindViews because it uses the bound views before finishing with showDayPage and
     * setListeners.
     */
    private void setupViews()
    {
        FragmentActivity activity = getActivity();

        YearPickerView yearPickerView = new YearPickerView(getContext(), this);
        SimpleDayPickerView dayPickerView = new SimpleDayPickerView(getContext(), this);
        MonthPickerView monthPickerView = new MonthPickerView(getContext(), this);

        viewAnimator.addView(yearPickerView);
        viewAnimator.addView(dayPickerView);
        viewAnimator.addView(monthPickerView);

        if (timeVisible)
        {
            radialPicker = new RadialPickerLayout(getContext());
            radialPicker.setOnValueSelectedListener(this);
            viewAnimator.addView(radialPicker);
        }

        // Pages slide out to the right and in from the left on each switch.
        Animation startAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.slide_out_right);
        Animation endAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left);

        viewAnimator.setOutAnimation(startAnimation);
        viewAnimator.setInAnimation(endAnimation);

        updateLabels();
        showDayPage();
        setListeners();
    }

    /**
     * Must run after setupViews (radialPicker) and restoreState (timePickerView). Seconds are
     * carried into TimePoint, but only hour and minute come back in onTimeSelected.
     */
    private void setupTimePicker()
    {
        if (timeVisible)
        {
            timeContainer.setVisibility(View.VISIBLE);
            selectedTime = new TimePoint(
                    selectedCalendar.get(Calendar.HOUR_OF_DAY),
                    selectedCalendar.get(Calendar.MINUTE),
                    selectedCalendar.get(Calendar.SECOND)
            );
            radialPicker.initialize(getContext(), selectedTime, this);
            // -1 means no time page was restored, so the picker starts on hours.
            if (timePickerView == -1)
            {
                timePickerView = RadialPickerLayout.HOUR_INDEX;
            }
            radialPicker.setCurrentItemShowing(timePickerView, false);
            // In 24-hour mode the AM/PM view is hidden; otherwise it stays visible.
            if (!is12Hour)
            {
                amPmView.setVisibility(View.GONE);
            }
        }
        else
        {
            // Time fields are zeroed when the selection falls on the current day.
            Calendar now = Calendar.getInstance();
            if (selectedCalendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && selectedCalendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR))
            {
                selectedCalendar.set(Calendar.HOUR_OF_DAY, 0);
                selectedCalendar.set(Calendar.MINUTE, 0);
                selectedCalendar.set(Calendar.SECOND, 0);
                selectedCalendar.set(Calendar.MILLISECOND, 0);
            }

            timeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Messages added here survive validateSelection, which removes only its own min and max texts;
     * clearErrors drops them.
     */
    public void addError(CharSequence charSequence)
    {
        errors.add(charSequence);
        updateErrorView();
    }

    /**
     * Dismisses without validating and without calling onConfirm. The callback receives onDismiss
     * and positiveEvent fires.
     */
    private void onPositiveClick()
    {
        if (callback != null)
        {
            callback.onDismiss();
        }
        positiveEvent.setValue(null);
        dismiss();
    }

    /**
     * Reports onCancel and negativeEvent, then dismisses.
     */
    private void onNegativeClick()
    {
        if (callback != null)
        {
            callback.onCancel();
        }
        negativeEvent.setValue(null);
        dismiss();
    }

    /**
     * Scans in array order and stops at the first entry that falls after the date, so entries must
     * be in ascending order for later matches to be found. Only an exact year, month and day match
     * returns true. For example, with entries for days 1 and 2 of a month, a query for day 2
     * passes over the first entry and matches the second.
     */
    private boolean isInDisabledDays(Calendar[] disabledDays, int year, int month, int day)
    {
        if (disabledDays == null)
        {
            return false;
        }
        for (Calendar calendar : disabledDays)
        {
            if (year < calendar.get(Calendar.YEAR))
            {
                break;
            }
            if (year <= calendar.get(Calendar.YEAR))
            {
                if (month < calendar.get(Calendar.MONTH))
                {
                    break;
                }
                if (month <= calendar.get(Calendar.MONTH))
                {
                    if (day < calendar.get(Calendar.DATE))
                    {
                        break;
                    }
                    if (day <= calendar.get(Calendar.DATE))
                    {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    /**
     * Only packs the arguments; null dates are stored as null and ignored by restoreState. No
     * disabled days, errors or week start are passed, so restoreState fills those with its
     * defaults.
     */
    private static DatePickerDialogFragment createWithArguments(
            Date selectedDate,
            boolean withTime,
            Date minDate,
            Date maxDate,
            String datetimeFormat,
            DatePickerCallback callback)
    {
        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();

        Bundle bundle = new Bundle();

        bundle.putSerializable("selected_date", selectedDate);
        bundle.putBoolean("time_visible", withTime);

        bundle.putSerializable("max_date", maxDate);
        bundle.putSerializable("min_date", minDate);

        bundle.putSerializable("callback", callback);
        bundle.putString("datetime_format", datetimeFormat);

        datePickerDialogFragment.setArguments(bundle);
        return datePickerDialogFragment;
    }

    /**
     * Writes every key that restoreState reads, so a round trip reproduces the dialog. It needs
     * viewAnimator bound, and radialPicker as well when time is shown.
     */
    private Bundle saveState()
    {
        Bundle bundle = new Bundle();

        bundle.putSerializable("selected_date", selectedCalendar.getTime());
        if (maxDate != null)
        {

            bundle.putSerializable("max_date", maxDate.getTime());
        }
        if (minDate != null)
        {

            bundle.putSerializable("min_date", minDate.getTime());
        }

        bundle.putInt("view_animator_displayed_child_number", viewAnimator.getDisplayedChild());

        bundle.putInt("week_start", firstDayOfWeek);
        bundle.putSerializable("disabled_days", disabledDays);

        bundle.putSerializable("callback", callback);

        bundle.putSerializable("error_set", errors);
        bundle.putString("max_error", maxError);
        bundle.putString("min_error", minError);

        bundle.putString("datetime_format", datetimeFormat);
        bundle.putBoolean("time_visible", timeVisible);
        if (timeVisible)
        {
            bundle.putInt("timepicker_view", radialPicker.getCurrentItemShowing());
        }

        return bundle;
    }

    /**
     * Lists the days before minDate within its month and the days after maxDate within its month,
     * in ascending order, which isInDisabledDays relies on. For example, a minDate on the 4th
     * gives days 1 to 3, and a maxDate on the 28th of a 30-day month gives days 29 and 30. Clones
     * keep the source's time of day. When the list is empty, disabledDays is left as it was.
     */
    private void computeDisabledDays()
    {
        List<Calendar> days = new ArrayList<>();

        if (minDate != null)
        {
            int minimumDay = minDate.get(Calendar.DATE);

            if (minimumDay != 1)
            {
                Calendar firstDayCalendar = Calendar.getInstance();
                firstDayCalendar.setTime(minDate.getTime());

                for (int i = 1; i < minimumDay; i++)
                {
                    Calendar disabledDay = (Calendar) firstDayCalendar.clone();
                    disabledDay.set(Calendar.DATE, i);
                    days.add(disabledDay);
                }
            }
        }

        if (maxDate != null)
        {
            int maximumDay = maxDate.get(Calendar.DATE);
            int maximumDayInMonth = maxDate.getActualMaximum(Calendar.DAY_OF_MONTH);
            if (maximumDay != maximumDayInMonth)
            {
                Calendar lastDayCalendar = Calendar.getInstance();
                lastDayCalendar.setTime(maxDate.getTime());

                for (int i = maximumDay + 1; i <= maximumDayInMonth; i++)
                {
                    Calendar disabledDay = (Calendar) lastDayCalendar.clone();
                    disabledDay.set(Calendar.DATE, i);
                    days.add(disabledDay);
                }
            }
        }

        if (days.size() != 0)
        {
            disabledDays = (Calendar[]) days.toArray(new Calendar[days.size()]);
        }
    }

    /**
     * While the selection is out of range nothing happens and the dialog stays open with the error
     * shown. Otherwise it reports the fields to the callback (hour and minute 0 without time),
     * posts confirmedLiveData and dismisses.
     */
    private void onConfirmClick()
    {

        if (validateSelection())
        {
            if (callback != null)
            {
                if (timeVisible)
                {
                    callback.onConfirm(
                            selectedCalendar.get(Calendar.YEAR),
                            selectedCalendar.get(Calendar.MONTH),
                            selectedCalendar.get(Calendar.DATE),
                            selectedCalendar.get(Calendar.HOUR_OF_DAY),
                            selectedCalendar.get(Calendar.MINUTE)
                    );
                }
                else
                {
                    callback.onConfirm(
                            selectedCalendar.get(Calendar.YEAR),
                            selectedCalendar.get(Calendar.MONTH),
                            selectedCalendar.get(Calendar.DATE),
                            0,
                            0
                    );
                }
            }

            ((MutableLiveData<Calendar>) confirmedLiveData).setValue(selectedCalendar);

            dismiss();
        }

    }

    /**
     * Later view calls rely on these ids existing in the layout; this must run before setupViews.
     */
    private void bindViews(View view)
    {
        viewAnimator = (ViewAnimator) view.findViewById(R.id.viewAnimator);
        yearLabel = (TextView) view.findViewById(R.id.yearLabel);
        errorText = (TextView) view.findViewById(R.id.errorText);
        dateLabel = (SelectableItemTextView) view.findViewById(R.id.dateLabel);

        timeContainer = (LinearLayout) view.findViewById(R.id.timeContainer);
        hourView = (SelectableItemTextView) view.findViewById(R.id.hourView);
        minuteView = (SelectableItemTextView) view.findViewById(R.id.minuteView);
        timeLabel = (SelectableItemTextView) view.findViewById(R.id.timeLabel);
        amPmView = (SelectableItemTextView) view.findViewById(R.id.amPmView);
        positiveButton = (Button) view.findViewById(R.id.positiveButton);
        negativeButton = (Button) view.findViewById(R.id.negativeButton);
        neutralButton = (Button) view.findViewById(R.id.neutralButton);
    }

    /**
     * Any lowercase h in the pattern counts, so "dd/MM/yyyy hh:mm a" is 12-hour while "HH:mm" is
     * 24-hour. No format means 24-hour.
     */
    private boolean is12HourFormat()
    {
        return datetimeFormat != null && datetimeFormat.contains("h");
    }

    /**
     * Without a maxDate, builds 31 December of maxYear at the current time of day, creating a new
     * Calendar on each call.
     */
    @Override
    public Calendar getMaxDate()
    {
        if (maxDate != null)
        {
            return maxDate;
        }
        else
        {
            Calendar maxDate = Calendar.getInstance();
            maxDate.set(Calendar.YEAR, maxYear);
            maxDate.set(Calendar.MONTH, 11);
            maxDate.set(Calendar.DAY_OF_MONTH, maxDate.getActualMaximum(Calendar.DAY_OF_MONTH));
            return maxDate;
        }
    }

    /**
     * For example, a maxDate in 2030 gives 2030, while no maxDate or one after 2100 gives 2100.
     */
    @Override
    public int getMaxYear()
    {
        if (maxDate != null && maxDate.get(Calendar.YEAR) < maxYear)
        {
            return maxDate.get(Calendar.YEAR);
        }
        else
        {
            return maxYear;
        }
    }

    /**
     * Sets the year, caps the day at the month's length, refreshes the labels, validates and
     * notifies, then returns to the day page.
     */
    @Override
    public void onYearChanged(int year)
    {
        selectedCalendar.set(Calendar.YEAR, year);
        clampDayOfMonth(selectedCalendar);
        updateLabels();
        dispatchDateChanged();
        notifyListeners();
        showDayPage();
    }

    /**
     * Hiding uses INVISIBLE, so the error row keeps its layout space.
     */
    public void setErrorVisible(boolean visible)
    {
        errorText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Without a minDate, builds 1 January of minYear at the current time of day, creating a new
     * Calendar on each call.
     */
    @Override
    public Calendar getMinDate()
    {
        if (minDate != null)
        {
            return minDate;
        }
        else
        {
            Calendar minDate = Calendar.getInstance();
            minDate.set(Calendar.YEAR, minYear);
            minDate.set(Calendar.DAY_OF_MONTH, 1);
            minDate.set(Calendar.MONTH, 0);
            return minDate;
        }
    }

    /**
     * Built afresh from selectedCalendar on each call.
     */
    @Override
    public DayViewFactory.SelectedDateInfo getSelectedDateInfo()
    {
        return new DayViewFactory.SelectedDateInfo(selectedCalendar);
    }

    @Override
    public boolean is24HourView()
    {
        return !is12Hour;
    }

    @Override
    public int getFirstDayOfWeek()
    {
        return firstDayOfWeek;
    }

    /**
     * The no-title feature must be requested before the window gets its content, so it is
     * requested right after the base dialog is created.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Only hour and minute are copied into selectedCalendar; seconds are left as they were.
     */
    @Override
    public void onTimeSelected(TimePoint newValue)
    {
        selectedCalendar.set(Calendar.HOUR_OF_DAY, newValue.getHour());
        selectedCalendar.set(Calendar.MINUTE, newValue.getMinute());
        updateLabels();
    }

    /**
     * When time is shown, picking a day moves straight to the hour page.
     */
    @Override
    public void onDaySelected(int year, int monthOfYear, int dayOfMonth)
    {
        selectedCalendar.set(Calendar.YEAR, year);
        selectedCalendar.set(Calendar.MONTH, monthOfYear);
        selectedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateLabels();
        dispatchDateChanged();
        notifyListeners();
        if (timeVisible)
        {
            showHourPage();
        }
    }

    /**
     * After a month is picked, the day page of that month is shown.
     */
    @Override
    public void onMonthChanged(int month)
    {
        selectedCalendar.set(Calendar.MONTH, month);
        clampDayOfMonth(selectedCalendar);
        updateLabels();
        dispatchDateChanged();
        notifyListeners();
        showDayPage();
    }

    @Override
    public void onClick(View view)
    {
        if (view == positiveButton)
        {
            onPositiveClick();
        }
        else if (view == negativeButton)
        {
            onConfirmClick();
        }
        else if (view == neutralButton)
        {
            onNegativeClick();
        }
        else if (view == yearLabel)
        {
            showYearPage();
        }
        else if (view == dateLabel)
        {
            showDayPage();
        }
        else if (view == hourView)
        {
            showHourPage();
        }
        else if (view == minuteView)
        {
            showMinutePage();
        }
    }

    /**
     * Once the hour page reports a switch, the picker moves on to minutes with animation.
     */
    @Override
    public void onViewSwitched(int position)
    {
        if (position == RadialPickerLayout.HOUR_INDEX)
        {
            radialPicker.setCurrentItemShowing(RadialPickerLayout.MINUTE_INDEX, true);
        }
    }

    /**
     * Rebuilds the view in place. State is captured first, while viewAnimator still exists, then
     * the old children are removed and onCreateView runs with that bundle as saved state, so the
     * page, errors and time page come back.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        ViewGroup parent = (ViewGroup) getView();
        Bundle oldState = saveState();
        if (parent != null)
        {
            parent.removeAllViewsInLayout();

            View view = onCreateView(getActivity().getLayoutInflater(), parent, oldState);
            parent.addView(view);
        }
    }

    /**
     * Skipped when no view was ever built, because saveState reads the views.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (viewAnimator != null)
        {
            outState.putAll(saveState());
        }
    }

    /**
     * Loads the creation arguments before any view exists; the later restoreState call in
     * onCreateView lays saved state over them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        restoreState(getArguments());
    }

    /**
     * Order matters here. Views are bound and pages built before restoreState can switch pages,
     * and setupTimePicker needs both the radial picker and the restored timePickerView. A fresh
     * dialog runs dispatchReset, while a restored one only redraws the saved errors.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View topView = inflater.inflate(R.layout.datePickerDialog, null);
        bindViews(topView);
        setupViews();

        restoreState(savedInstanceState);

        setupTimePicker();
        if (savedInstanceState == null)
        {

            dispatchReset();
        }
        else
        {
            updateErrorView();
        }
        return topView;
    }

    /**
     * Adding a listener that is already present has no effect.
     */
    @Override
    public void addListener(OnDateChangedListener listener)
    {
        listeners.add(listener);
    }

    public interface OnDateChangedListener
    {
        void onChanged();
    }

    /**
     * Drops every message, including the min and max ones, until the next validateSelection adds
     * them back; the view's visibility is left as it is.
     */
    public void clearErrors()
    {
        errors.clear();
        errorText.setText("");
    }
}
