package com.belbemex.core.views.components.datepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.belbemex.core.views.text.UIBaseTextBox;
import com.belbemex.core.views.text.UITruncatableEditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.DatePickerDialogFragment;
import unnamed.EditableFormComponent;

/**
 * Date field: shows the selected date in the date format and, when tapped, opens the date picker
 * dialog (with the time page when the time is editable). With manual entry the date can be typed
 * instead, as a date or as an offset from now such as "+3d".
 */
public class UIDatePicker extends UIBaseTextBox implements EditableFormComponent.EditableView, UITruncatableDateEditText.DateEnteredListener {

    public interface DateSelectedListener {
        /** A date was picked in the dialog. */
        void onDateSelected(Date date);

        /** The typed date was emptied. */
        void onDateCleared();

        /** A complete date was typed; date is null when the text is not a valid date. */
        void onDateTextEntered(Date date, String text);
    }

    public interface FocusCallback {
        void onFocusChanged(Boolean focused);
    }

    private Date selectedDate;
    private Date pickerDefaultDate;
    private Date minDate;
    private Date maxDate;
    private String dateFormat;
    private boolean dateEditable = true;
    private boolean timeEditable;
    private boolean manualEntry;
    private boolean showDatePickerOnClick = true;
    private boolean interceptTouchEvent;
    private boolean settingText;
    private DateSelectedListener dateSelectedListener;
    private FocusCallback focusCallback;

    public UIDatePicker(Context context) {
        super(context);
    }

    public void setDateSelectedListener(DateSelectedListener listener) {
        this.dateSelectedListener = listener;
    }

    public void setFocusCallback(FocusCallback callback) {
        this.focusCallback = callback;
        applyListeners();
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
        if (editText instanceof UITruncatableDateEditText) {
            ((UITruncatableDateEditText) editText).setMinDate(minDate);
        }
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
        if (editText instanceof UITruncatableDateEditText) {
            ((UITruncatableDateEditText) editText).setMaxDate(maxDate);
        }
    }

    /** The date the dialog opens on while nothing is selected. */
    public void setPickerDefaultDate(Date date) {
        this.pickerDefaultDate = date;
    }

    public void setDateEditable(boolean dateEditable) {
        this.dateEditable = dateEditable;
    }

    public void setTimeEditable(boolean timeEditable) {
        this.timeEditable = timeEditable;
        if (editText instanceof UIRelativeDataEditText) {
            ((UIRelativeDataEditText) editText).setDefaultDateMask(timeEditable);
        }
        refreshText();
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
        refreshText();
    }

    public void setShowDatePickerOnClick(boolean show) {
        this.showDatePickerOnClick = show;
        applyListeners();
    }

    /**
     * When set, every touch on the text is taken by the field, so a tap opens the dialog instead
     * of placing a cursor.
     */
    public void setInterceptTouchEvent(boolean intercept) {
        this.interceptTouchEvent = intercept;
        applyListeners();
    }

    /**
     * Switches between a typed date and a date shown from the dialog. The text view is replaced,
     * so listeners are set again on the new one.
     */
    public void setManualEntry(boolean manualEntry) {
        if (this.manualEntry == manualEntry && (!manualEntry || editText instanceof UITruncatableDateEditText)) {
            return;
        }
        this.manualEntry = manualEntry;
        if (manualEntry) {
            UIRelativeDataEditText dateText = UIRelativeDataEditText.Companion.create(getContext(), timeEditable);
            dateText.setMinDate(minDate);
            dateText.setMaxDate(maxDate);
            dateText.setDateEnteredListener(this);
            editText = dateText;
        } else {
            editText = new UITruncatableEditText(getContext(), editable);
        }
        attachContentView();
        applyListeners();
        refreshText();
    }

    @Override
    public void setEditable(boolean isEditable) {
        if (manualEntry) {
            // The typed-date view is kept; only the flag changes.
            editable = isEditable;
            editText.setEnabled(isEditable);
        } else {
            super.setEditable(isEditable);
        }
        applyListeners();
    }

    /**
     * The picked date, or with manual entry the date typed so far (null while incomplete).
     */
    public Date getRawSelectedDate() {
        if (manualEntry && editText instanceof UITruncatableDateEditText) {
            return ((UITruncatableDateEditText) editText).getDate();
        }
        return selectedDate;
    }

    public void setSelectedDate(Date date) {
        this.selectedDate = date;
        refreshText();
    }

    /** Removes the add-to-calendar styling: underline and icon. */
    public void resetStyle() {
        setPaintFlags(getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        setCompoundDrawables(null, null, null, null);
    }

    public void focusInput() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onDateEntered(Date date, String text) {
        if (settingText) {
            return;
        }
        selectedDate = date;
        if (dateSelectedListener == null) {
            return;
        }
        if (text == null || text.isEmpty()) {
            dateSelectedListener.onDateCleared();
        } else {
            dateSelectedListener.onDateTextEntered(date, text);
        }
    }

    private SimpleDateFormat displayFormat() {
        if (dateFormat != null) {
            return new SimpleDateFormat(dateFormat, Locale.UK);
        }
        return new SimpleDateFormat(timeEditable ? "dd MMM yyyy HH:mm" : "dd MMM yyyy", Locale.UK);
    }

    private void refreshText() {
        settingText = true;
        try {
            if (manualEntry && editText instanceof UITruncatableDateEditText) {
                // The typed view stores the digits of its own mask.
                UITruncatableDateEditText dateText = (UITruncatableDateEditText) editText;
                String digits = selectedDate == null ? "" : dateText.getMaskPattern().format(selectedDate).replaceAll("[^\\d]", "");
                dateText.setText(digits);
            } else if (selectedDate != null) {
                setTextValue(displayFormat().format(selectedDate));
            } else {
                setTextValue("");
            }
        } finally {
            settingText = false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void applyListeners() {
        if (focusCallback != null) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    focusCallback.onFocusChanged(hasFocus);
                }
            });
        }
        if (interceptTouchEvent || (showDatePickerOnClick && !manualEntry)) {
            final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (showDatePickerOnClick) {
                        openPicker();
                    }
                    return true;
                }
            });
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch is consumed; only a single tap opens the dialog.
                    detector.onTouchEvent(event);
                    return true;
                }
            });
        } else {
            editText.setOnTouchListener(null);
        }
    }

    private FragmentActivity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Opens the dialog on the selected date, else the default date, else today. A confirmed date
     * becomes the selection and is reported to the listener.
     */
    public void openPicker() {
        FragmentActivity activity = findActivity();
        if (activity == null || !editable || !dateEditable) {
            return;
        }
        Date initial = selectedDate != null ? selectedDate : (pickerDefaultDate != null ? pickerDefaultDate : new Date());
        DatePickerDialogFragment dialog = DatePickerDialogFragment.newInstanceWithActivity(
                activity, initial, timeEditable, minDate, maxDate, dateFormat, null);
        if (focusCallback != null) {
            focusCallback.onFocusChanged(true);
        }
        dialog.confirmedLiveData.observe(dialog, calendar -> {
            if (calendar == null) {
                return;
            }
            setSelectedDate(calendar.getTime());
            if (dateSelectedListener != null) {
                dateSelectedListener.onDateSelected(selectedDate);
            }
        });
    }
}
