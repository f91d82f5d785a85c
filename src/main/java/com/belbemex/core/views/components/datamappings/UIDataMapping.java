/*
 * Builds an editor row for one data-source mapping, made of a title, a sort toggle, a spinner of
 * restrict operations and a value field. The constructor loads the operation names from the
 * behaviour before inflating, because setupOperation feeds those names to the spinner and then
 * chains into setupSort, setupSortToggle and setupValue to show the mapping's stored state. Date,
 * time and datetime types get pickers that write formatted text into the value field through one
 * shared Calendar. getUpdatedMapping reads the icons, the field and the spinner back into the same
 * mapping object.
 */
package com.belbemex.core.views.components.datamappings;


import com.belbemex.core.R;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belbemex.core.ResourceIds;
import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.helpers.ui.TypefaceCache;
import com.belbemex.core.models.datasource.DataSourceBehaviour;
import com.belbemex.core.models.datasource.DataSourceRestrictOperation;
import com.belbemex.core.models.datasource.HubDataSourceMapping;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import unnamed.CancelableTimePickerDialog;
import unnamed.ClearableDatePickerDialog;
import unnamed.DateTimePickerDialog;

public class UIDataMapping extends LinearLayout {
    private HubDataSourceMapping mapping;
    private DataSourceBehaviour behaviour;

    private ImageView ascIcon;
    private ImageView descIcon;
    private ImageView noSortIcon;
    private Spinner operationSpinner;
    private TextView titleView;
    private LinearLayout sortToggle;
    private EditText valueField;
    /**
     * Spinner entries: the default operation label comes first, then each supported restriction
     * name in the behaviour's order.
     */
    private List<String> operationNames = new ArrayList<String>();
    /**
     * Shared by all pickers, so a date or time chosen in one picker carries over to the next
     * picker opened in this row.
     */
    private Calendar calendar;


    public UIDataMapping(Context context, HubDataSourceMapping mapping, DataSourceBehaviour behaviour) {
        super(context);

        this.mapping = mapping;
        this.behaviour = behaviour;

        // With a null mapping nothing is inflated and the calendar is not created.
        if (this.mapping != null) {
            // Must come before initViews, whose setupOperation builds the spinner adapter from
            // these names.
            loadOperationNames();

            // init views from XML
            initViews();

            // the whole view needs to be full width
            GridLayout.LayoutParams layout = new GridLayout.LayoutParams();
            layout.width = GridLayout.LayoutParams.MATCH_PARENT;
            this.setLayoutParams(layout);

            calendar = new GregorianCalendar();
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.ui_data_mapping, this, true);
        View root = this;

        ascIcon = (ImageView) root.findViewById(R.id.sort_ascending_icon);
        descIcon = (ImageView) root.findViewById(R.id.sort_descending_icon);
        noSortIcon = (ImageView) root.findViewById(R.id.sort_none_icon);

        titleView = (TextView) root.findViewById(R.id.mapping_title);

        operationSpinner = (Spinner) root.findViewById(R.id.restrict_operation_spinner);

        sortToggle = (LinearLayout) root.findViewById(R.id.sort_toggle);

        valueField = (EditText) root.findViewById(R.id.restrict_value_field);

        // Runs once all the views above are bound, since it reads and fills each of them.
        setupOperation();

        Typeface roboboldCondensed = TypefaceCache.getTypeface(getContext(), 1);
        titleView.setTypeface(roboboldCondensed);


    }

    // Load the list of operation names that are allowed for this Data Mapping

    private void loadOperationNames() {
        // The default label always sits at index 0, and setupOperation relies on this to select it
        // when the stored operation is unknown.
        operationNames.add(getResources().getString(ResourceIds.default_restrict_operation));
        if (behaviour != null) {
            List<DataSourceRestrictOperation> restricts = behaviour.getSupportedRestrictions();
            if (restricts != null) {
                for (DataSourceRestrictOperation restrict : restricts) {
                    operationNames.add(restrict.getName());
                }
            }
        }
    }

    /**
     * Starts the picker from the field's text if it parses as yyyy-MM-dd, otherwise from the date
     * parsed at setup; if both are null, the calendar keeps its current time.
     */
    private void showDatePicker(final Date dateWithROE) {
        Editable valueEntered = valueField.getText();
        Date enteredDate = null;
        if (valueEntered != null) {
            SimpleDateFormat df;
            df = new SimpleDateFormat("yyyy-MM-dd");
            try {
                enteredDate = df.parse(valueEntered.toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        enteredDate = (enteredDate != null) ? enteredDate : dateWithROE;
        if (enteredDate != null) {
            calendar.setTime(enteredDate);
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as the picker expects, so it is passed on without
        // conversion.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        ClearableDatePickerDialog dateTimePickerDialog = new ClearableDatePickerDialog(getContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int monthOfYear, int dayOfMonth) {
                        // Only year, month and day change; the calendar's hour and minute stay as
                        // they were.
                        calendar.set(Calendar.YEAR, y);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        Date selectedDate = calendar.getTime();
                        String dateString = DateUtils.formatDateWithFallback(selectedDate,
                                "yyyy-MM-dd", getResources().getString(ResourceIds.default_date));
                        valueField.setText(dateString);
                    }
                },
                year, month, day);

        dateTimePickerDialog.show();

    }

    /**
     * Uses the same fallback order as showDatePicker, but the field is parsed as yyyy-MM-dd HH:mm
     * and hour and minute are also read.
     */
    private void showDateTimePicker(final Date dateWithROE) {
        Editable valueEntered = valueField.getText();
        Date enteredDate = null;
        if (valueEntered != null) {
            SimpleDateFormat df;
            df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                enteredDate = df.parse(valueEntered.toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        enteredDate = (enteredDate != null) ? enteredDate : dateWithROE;
        if (enteredDate != null) {
            calendar.setTime(enteredDate);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(getContext(),
                new DateTimePickerDialog.DateTimeSelectionListener() {
                    @Override
                    public void onCancelRequested() {

                    }

                    @Override
                    public void onClearRequested() {
                        // Clearing empties the field, while cancelling or changing the wheels
                        // leaves it untouched.
                        valueField.setText("");
                    }

                    @Override
                    public void onDateTimeChanged(DatePicker datePicker, TimePicker timePicker, int y, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
                    }

                    @Override
                    public void onDateTimeSet(DatePicker datePicker, TimePicker timePicker, int y, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
                        // Five fields are written, so seconds and milliseconds keep whatever the
                        // shared calendar already held.
                        calendar.set(Calendar.YEAR, y);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        Date selectedDate = calendar.getTime();
                        String dateString = DateUtils.formatDateWithFallback(selectedDate,
                                "yyyy-MM-dd HH:mm", getResources().getString(ResourceIds.default_datetime));
                        valueField.setText(dateString);
                    }
                },
                year, month, day, hour, minute);

        dateTimePickerDialog.show();

    }


    /**
     * Unlike the date pickers, this one does not parse the field's text; the start time comes only
     * from the setup date or from the calendar's current time.
     */
    private void showTimePicker(final Date dateWithROE) {

        if (dateWithROE != null) {
            calendar.setTime(dateWithROE);
        }
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        CancelableTimePickerDialog timePickerDialog = new CancelableTimePickerDialog(getContext(),
                new TimePickerDialog.OnTimeSetListener() {


                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // Only hour and minute change, so the calendar's date part is kept for
                        // later pickers.
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        Date selectedDate = calendar.getTime();
                        String dateString = DateUtils.formatDateWithFallback(selectedDate,
                                "HH:mm:ss", getResources().getString(ResourceIds.default_time));
                        valueField.setText(dateString);
                    }
                },
                hour,
                minute,
                true);

        timePickerDialog.show();
    }

    /**
     * A linear search by display name; it returns null when no supported restriction has that
     * name, which includes the default entry unless a restriction shares its label.
     */
    private String getOpCodeForName(final String name) {
        String opCode = null;
        if (behaviour != null) {
            List<DataSourceRestrictOperation> restricts = behaviour.getSupportedRestrictions();
            if (restricts != null) {
                for (DataSourceRestrictOperation restrict : restricts) {
                    if (name.equals(restrict.getName())) {
                        opCode = restrict.getInternalOpCode();
                        break;
                    }
                }
            }
        }
        return opCode;
    }

    /**
     * A reverse lookup from an internal op code to its display name; it gives null when nothing
     * matches or when the behaviour or its list is missing.
     */
    private String getNameForOpCode(final String code) {
        String opCode = null;
        if (behaviour != null) {
            List<DataSourceRestrictOperation> restricts = behaviour.getSupportedRestrictions();
            if (restricts != null) {
                for (DataSourceRestrictOperation restrict : restricts) {
                    if (restrict.getInternalOpCode().equals(code)) {
                        opCode = restrict.getName();
                        break;
                    }
                }
            }
        }
        return opCode;
    }

    private void showAscending() {
        ascIcon.setVisibility(VISIBLE);
        descIcon.setVisibility(GONE);
        noSortIcon.setVisibility(GONE);

        // Two icons became GONE, so the row is redrawn and measured again.
        invalidate();
        requestLayout();
    }

    private void setDatePickerDisplay(final Date date) {
        // The date captured here is the one parsed at setup and stays fixed for the life of these
        // listeners; a focus gain and a click each open the picker.
        valueField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showDatePicker(date);
                }
            }
        });
        valueField.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(date);
            }
        });
    }

    private void setDateTimePickerDisplay(final Date date) {
        // Same wiring as setDatePickerDisplay, but both listeners open the combined date and time
        // picker.
        valueField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showDateTimePicker(date);
                }
            }
        });
        valueField.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePicker(date);
            }
        });
    }


    private void setTimePickerDisplay(final Date date) {
        // Same wiring again, opening the time picker, which starts from this setup date rather
        // than from the field's text.
        valueField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showTimePicker(date);
                }
            }
        });
        valueField.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(date);
            }
        });
    }

    private void showDescending() {
        ascIcon.setVisibility(GONE);
        descIcon.setVisibility(VISIBLE);
        noSortIcon.setVisibility(GONE);

        invalidate();
        requestLayout();
    }

    private void setupSortToggle() {

        sortToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cycles from ascending to descending to none and back to ascending; the checks
                // run in that order, so the first visible icon decides the next state.
                if (ascIcon.getVisibility() == VISIBLE) {
                    showDescending();
                } else if (descIcon.getVisibility() == VISIBLE) {
                    showUnsorted();
                } else if (noSortIcon.getVisibility() == VISIBLE) {
                    showAscending();
                }
            }
        });
    }

    private void showUnsorted() {
        ascIcon.setVisibility(GONE);
        descIcon.setVisibility(GONE);
        noSortIcon.setVisibility(VISIBLE);

        invalidate();
        requestLayout();
    }

    private void setupOperation() {
        // setup the operation display
        setupSort();

        setupSortToggle();


        String title = mapping.getDataDictionaryName();
        // A null or empty dictionary name leaves the title that the layout starts with.
        if (title != null && !title.equals("")) {
            titleView.setText(title);
        }
        String op = mapping.getRestrictOperation();
        // A missing stored operation is replaced by the default label, which is then looked up as
        // if it were an op code below.
        if (op == null) {
            op = getResources().getString(ResourceIds.default_restrict_operation);
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, this.operationNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        operationSpinner.setAdapter(dataAdapter);
        String name = getNameForOpCode(op);
        // For example, if the stored op code matches no restriction, name is null and the default
        // label is selected at index 0.
        int index = dataAdapter.getPosition(name != null ? name : getResources().getString(ResourceIds.default_restrict_operation));
        operationSpinner.setSelection(index);

        //show the value input field
        setupValue();
    }

    //show the value input field for filtering
    private void setupValue() {
        String value = mapping.getRestrictValue();

        // date and time types get a matching picker on the value field
        String formatType = behaviour != null ? behaviour.getMappedDataType() : null;

        if (formatType != null) {
            // Lowercasing makes the type comparisons below ignore case.
            formatType = formatType.toLowerCase();
            if (formatType.equals("standard/date")) {
                Date date = DateUtils.parseDate(value);
                String newValue = DateUtils.reformatDate(value, "yyyy-MM-dd");
                valueField.setText(newValue);
                setDatePickerDisplay(date);
            } else if (formatType.equals("standard/time")) {
                Date date = DateUtils.parseDate(value);
                String newValue = DateUtils.reformatDate(value, "HH:mm:ss");
                valueField.setText(newValue);
                setTimePickerDisplay(date);
            } else if (formatType.equals("standard/datetime")) {
                Date date = DateUtils.parseDate(value);
                String newValue = DateUtils.reformatDate(value, "yyyy-MM-dd HH:mm");
                valueField.setText(newValue);
                setDateTimePickerDisplay(date);
            } else if (value != null) {
                valueField.setText(value);
            }
        } else {
            if (value != null) {
                valueField.setText(value);
            }
        }
    }

    private void setupSort() {
        // Sort text is compared without regard to case. Null or empty shows the unsorted icon, and
        // any other text changes no icon, leaving the visibility the layout started with.
        String operation = mapping.getSortOperation();
        if (operation != null) {
            operation = operation.toUpperCase();
            if (operation.equals("ASC")) {
                showAscending();
            } else if (operation.equals("DESC")) {
                showDescending();
            } else if (operation.equals("")) {
                showUnsorted();
            }
        } else {
            showUnsorted();
        }
    }

    public HubDataSourceMapping getUpdatedMapping() {

        // For example, if only the descending icon is visible, sort is DESC; if neither the
        // ascending nor the descending icon is visible, it is the empty string.
        String sort = ascIcon.getVisibility() == VISIBLE || ascIcon.isShown() ? "ASC" : descIcon.getVisibility() == VISIBLE || descIcon.isShown() ? "DESC" : "";
        String value;
        mapping.setSortOperation(sort);
        value = valueField.getText().toString();
        mapping.setRestrictValue(value);

        // The spinner always holds at least the default entry; that entry maps to a null op code
        // unless a restriction has the same name.
        String op = getOpCodeForName(operationSpinner.getSelectedItem().toString());
        mapping.setRestrictOperation(op);


        // Returns the same instance that was passed to the constructor, now changed in place.
        return this.mapping;
    }
}
