/*
 * Form component that binds a DatePickerModel to a UIDatePicker view. onPreRender sets up manual
 * entry, time editing and the date format, and onRender applies styling, the min/max range, the
 * default date, and nested touch and focus behaviour, or turns the field into an add-to-calendar
 * link. Text values come in through setDisplayValue, which uses parseDate, and go out as ISO text
 * or as a raw Date. Picker callbacks trigger validation and a value-change notification.
 * validateCustom raises the outcome to ERROR when the range check or the manual-entry check fails.
 * setView has to run before the render methods, because they use picker.
 */
package unnamed;


import com.belbemex.core.R;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.TouchInterceptor;
import com.belbemex.core.helpers.editableform.DateExpressionParser;
import com.belbemex.core.helpers.editableform.EditableFieldValidator;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.models.components.DatePickerModel;
import com.belbemex.core.views.components.datepicker.UIDatePicker;
import com.belbemex.core.views.components.datepicker.UITruncatableDateEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Also receives the picker's date events through DateSelectedListener and registers itself as that
 * listener during onRender.
 */
public class DatePickerField extends EditableFormComponent<DatePickerModel, UIDatePicker> implements UIDatePicker.DateSelectedListener {

    /** Configuration model */
    private DatePickerModel model;

    /**
     * Set by setView, and used by every rendering, parsing and validation path here.
     */
    private UIDatePicker picker;

    /**
     * Set in onPreRender to match the model's date-time input flag.
     */
    private boolean dateTimeInputEnabled;

    /**
     * Last manual-entry error text, kept so the same message can go to showWarning once the input
     * becomes valid again.
     */
    private String manualEntryError;


    @Override
    public void onDateTextEntered(Date date, String addToCalendar) {
        // Validates with force on, passing the calendar text and the typed date, and then notifies
        // listeners.
        validateWith(true, addToCalendar, date);
        notifyValueChanged();
    }

    /**
     * Returns null for null input. Adding to DAY_OF_YEAR rolls larger fields, so the last day of a
     * month becomes the first day of the next month.
     */
    private Date addOneDay(Date date){
        Date nextDayDate = null;
        if(date != null){
            Calendar c = GregorianCalendar.getInstance();
            c.setTime(date);
            c.add(Calendar.DAY_OF_YEAR, 1);

            nextDayDate = c.getTime();
        }

        return nextDayDate;
    }

    private void addToCalendar(){
        String name = model.getAddToCalendarSubject();
        // The duration is read as minutes. 30 gives 60*30*1000 = 1,800,000 ms after the start, and
        // 0 gives an all-day event whose end equals its start.
        int duration = model.getAddToCalendarDuration();

        Date selected = readSelectedDate();
        if(selected == null){
            // Nothing is selected, so no event dialog is opened.
            return;
        }


        boolean allDay = (duration == 0);

        long startTime = (selected.getTime());
        long endTime = startTime + (60 * duration * 1000);

        AddEventDialogFragment.show(getActivity(), name, startTime, endTime, allDay);
    }

    @SuppressLint("SimpleDateFormat")
    private String formatDate(Date date){
        String format = model.getDateFormat();
        String formatted = null;
        try {
            if (format != null){
                SimpleDateFormat formatter = new SimpleDateFormat(format);
                formatted = formatter.format(date);
            }else{
                formatted = DateUtils.formatIso(date);
            }
        } catch (Exception e) {
            LogUtil.logException(this, e);
        }

        return formatted;
    }

    private Date readSelectedDate(){
        // May be null when nothing is selected or the selection was cleared.
        return picker.getRawSelectedDate();
    }



    @Override
    protected String getModelValue(DatePickerModel model) {
        Date date = model.getSelectedDate();
        if (date != null) {
            return formatDate(date);
        } else {
            return null;
        }
    }

    /**
     * Returns the selected date cut to the start of its day, or null when nothing is selected.
     */
    public Date getSelectedDateTime(){
        Date date = readSelectedDate();
        if(date == null){
            return null;
        }

        return DateUtils.startOfDayDate(date);
    }

    @Override
    protected void onRender(Bundle savedState, boolean rotated) {
        super.onRender(savedState, rotated);

        if(!isNested()){
            // Only top-level fields get a decorator attached to the popup base.
            picker.attachDecorator(true, getPopupBase());
        }
        picker.resetStyle();


        boolean manualEntry = model.isManualEntry();
        // Styling is skipped only for nested fields with manual entry.
        if(!manualEntry || !isNested()) {
            picker.setPlaceholderTextFontSize(model.getPlaceholderTextFontSize());
            picker.setPlaceholderTextWeight(model.getPlaceholderTextWeight());
            picker.setPlaceholderTextColour(model.getPlaceholderTextColour());
            picker.setPlaceholderText(model.getPlaceholderText());

            picker.setFontColour(model.getFontColour());
            picker.setBackgroundColor(model.getBackgroundColour());

            picker.setAlignment(model.getAlignment());
            picker.setVAlignment(model.getVAlignment());
        }

        picker.setSizeOfFont(model.getSizeOfFont());

        Date min = model.getMinimumDate();
        Date max = model.getMaximumDate();
        picker.setMinDate(min);
        picker.setMaxDate(max);

        picker.setPickerDefaultDate(model.getSelectedDate());
        picker.setDateSelectedListener(this);

        // Nested manual entry leaves typing to the text input. Otherwise the keyboard is turned
        // off (TYPE_NULL) and a tap opens the picker.
        if(isNested()) {
            if (manualEntry) {
                picker.setShowDatePickerOnClick(false);
                picker.setInterceptTouchEvent(false);
            } else {
                picker.setInputType(InputType.TYPE_NULL);
                picker.setShowDatePickerOnClick(true);
                picker.setInterceptTouchEvent(true);
            }
            picker.setFocusCallback(focused -> updateFocus(focused));
        }

        setupAddToCalendarLink();
    }


    /**
     * Unboxes focused, so a null value from the callback would throw.
     */
    private void updateFocus(Boolean focused){
        if(focused){
            requestFocus();

        }else{
            releaseFocus();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private Date parseDate(String value){
        if(value == null || value.trim().isEmpty()){
            return null;
        }

        Date result = DateUtils.parseDate(value);

        if(result == null) {
            String modelFormat = model.getDateFormat();
            if (modelFormat != null) {
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat(modelFormat);
                    result = formatter.parse(value);

                    // SimpleDateFormat fills a missing year with 1970, so patterns without a 'y'
                    // (of either case) get the current year instead. For example, "dd/MM" parsing
                    // "05/06" gives the fifth of June of this year.
                    if (result != null && !modelFormat.toLowerCase().contains("y")) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(result);

                        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                        calendar.set(Calendar.YEAR, currentYear);

                        result = calendar.getTime();
                    }
                } catch (Exception e) {
                    // falls through to expression parsing
                }
            }
        }

        if(result == null){
            try {
                result = DateExpressionParser.parseDate(value);
            } catch (DateExpressionParser.PatternException e) {
            }
        }

        if(result == null){
            LogUtil.error(DatePickerField.class, "parseDateByModelFormat: cannot parse the date: "+value);
        }

        return result;
    }

    private void setupAddToCalendarLink(){
        // Only top-level fields with add-to-calendar enabled become a link.
        if(model.isEnableAddToCalendar() && !isNested()){
            int maxIconSize = DensityScaler.dpToPx(24);

            if(!isDynamic()){
                int heightPx = getHeightPx();
                // Fixed-height fields limit the icon to their height. If the height is 40 px and
                // the 24 dp size is larger, the icon is 40×40.
                if(heightPx <= maxIconSize){
                    maxIconSize = heightPx;
                }
            }

            Bitmap icon = BitmapFactory.decodeResource(picker.getResources(), R.drawable.addToCalendarIcon);
            icon = Bitmap.createScaledBitmap(icon, maxIconSize, maxIconSize, true);

            BitmapDrawable drawableIcon = new BitmapDrawable(picker.getResources(), icon);

            int primaryColor = Color.parseColor("#6998D2");

            // Tinting needs API 21 (Lollipop) or later, so older devices show the icon untinted.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                drawableIcon.setTint(primaryColor);
            }

            picker.setCompoundDrawables(null, null, drawableIcon, null);
            picker.setTextColor(primaryColor);
            picker.setFontWeight(3);

            picker.setPaintFlags(picker.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            View renderedFocus = getManager().getFocus().getView();
            // Registers the picker as an exception view with the current focus view when that view
            // intercepts touches.
            if(renderedFocus instanceof TouchInterceptor){
                ((TouchInterceptor) renderedFocus).addExceptionView(picker, true);
            }

            picker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addToCalendar();
                }
            });

        }
    }

    @Override
    public void setDisplayValue(String value) {
        // Text that can't be parsed stays visible as raw text, and no date is selected.
        Date date = parseDate(value);
        if(date != null){
            picker.setSelectedDate(date);
        }else{
            LogUtil.debug(this, "cannot parse selected date: "+value);
            picker.setSelectedDate(null);
            picker.setTextValue(value);
        }
    }


    @Override
    protected void displayError(String s, boolean newValue) {
        // Errors are shown on the view returned by getView().
        UIDatePicker view = getView();
        view.addError(s, newValue);
    }

    @Override
    protected void clearDisplayedError() {
        UIDatePicker view = getView();
        view.clearErrors();
    }

    @Override
    protected void displayWarning(String s) {
        UIDatePicker view = getView();
        // A warning for message s removes the error shown with that same text.
        view.removeError(s);
    }

    @Override
    protected ValidationOutcome validateRule(EditableFieldValidator fieldValidator, String field, Object value) {
        fieldValidator.setDatePattern(model.getDateFormat());
        // Casts value to Date, so only Date values are accepted. The model pattern is passed so
        // the validator parses with it.
        return fieldValidator.validateDate((Date) value, model.isEnableDateTimeInput());
    }

    @Override
    public void onDateSelected(Date date) {
        // Selecting a date and clearing it both re-validate and notify in the same way.
        validateCurrent();
        notifyValueChanged();
    }

    @Override
    public void onDateCleared() {
        validateCurrent();
        notifyValueChanged();
    }

    @Override
    protected void onEnterFocus() {
        super.onEnterFocus();

        // For manual entry, focus moves to the text input so the user can type at once.
        if(model.isManualEntry()){
            picker.focusInput();
        }
    }

    @Override
    protected void onPreRender(Bundle savedState, boolean rotated){
        super.onPreRender(savedState, rotated);

        // Manual entry is used only when the field is nested.
        picker.setManualEntry(isNested() && model.isManualEntry());

        String modelFormat = model.getDateFormat();
        picker.setDateEditable(true);

        if(model.isEnableDateTimeInput()){
            dateTimeInputEnabled = true;
            picker.setTimeEditable(true);
        }else{
            dateTimeInputEnabled = false;
            picker.setTimeEditable(false);
        }
        if (modelFormat != null){
            picker.setDateFormat(modelFormat);

        }
    }

    @Override
    public void setView(UIDatePicker view){
        super.setView(view);

        picker = view;
    }

    @Override
    public void setModel(DatePickerModel model) {
        // keep the min/max range of the previous model
        DatePickerModel oldModel = this.model;
        // A non-null min or max from the previous model replaces the new model's value. The check
        // uses reference comparison, so an equal Date held in a different object is still
        // replaced.
        if(oldModel != null) {
            if (oldModel.getMaximumDate() != null && oldModel.getMaximumDate() != model.getMaximumDate()) {
                model.setMaximumDate(oldModel.getMaximumDate());
            }
            if (oldModel.getMinimumDate() != null && oldModel.getMinimumDate() != model.getMinimumDate()) {
                model.setMinimumDate(oldModel.getMinimumDate());
            }
        }
        // The superclass gets the model after the range has been merged.
        super.setModel(model);

        this.model = model;
    }

    @Override
    public String getRawValueString(){
        Date date = readSelectedDate();

        String value = null;
        if(date != null){
            value =  DateUtils.formatIso(date);
        }

        return (value == null ? "" : value);
    }

    @Override
    public Object getRawValue() {
        return readSelectedDate();
    }

    @Override
    public Class<?> getValueType() {
        return Date.class;
    }

    @Override
    public String extractValue(List<Object> values) {
        String text = null;
        if(values != null && values.size() == 1){
            Object value = values.get(0);
            text = value instanceof Date ? formatDate((Date) value) : value.toString();
        }

        return text;
    }

    @Override
    protected ValidationOutcome validateCustom(boolean force, String validator, Object value) {
        ValidationOutcome result = super.validateCustom(force, validator, value);

        if(value != null && !model.isManualEntry() && !checkMinMaxRange(force, value)){
            if(result.isLessSevereThan(ValidationOutcome.ERROR)){
                result = ValidationOutcome.ERROR;
            }
        }

        if(!validateManualEntry()){
            if(result.isLessSevereThan(ValidationOutcome.ERROR)){
                result = ValidationOutcome.ERROR;
            }
        }

        return result;
    }

    /**
     * The minimum is inclusive from the start of its day. The maximum is exclusive from the start
     * of the following day, so a time late on the maximum day passes and midnight of the next day
     * fails. A valid date clears the message through showWarning. An invalid date shows an error
     * only when force is set.
     */
    private boolean checkMinMaxRange(boolean force, Object value){
        Date selected = (Date) value;
        // Reads the range from getModel(), not from the field.
        DatePickerModel model = getModel();

        boolean valid = true;

        Date min = model.getMinimumDate();
        if(min != null){
            min = DateUtils.startOfDayDate(min);
            valid = min.getTime() <= selected.getTime();
        }

        Date max = model.getMaximumDate();
        if(max != null){
            max = DateUtils.startOfDayDate(max);
            // the whole maximum day is still in range
            max = addOneDay(max);
            valid &= max.getTime() > selected.getTime();
        }

        if(valid){
            showWarning("Selected date is out of min/max date range");

        }else if(force){
            showError("Selected date is out of min/max date range", true);
        }

        return valid;
    }

    private boolean validateManualEntry(){
        // Fields without manual entry always pass.
        if(!model.isManualEntry()) return true;

        TextView input = picker.getTextView();
        if(input instanceof UITruncatableDateEditText) {
            UITruncatableDateEditText td = (UITruncatableDateEditText) input;

            boolean valid = td.isInputValid();
            if(!valid){
                manualEntryError = input.getError().toString();
                showError(manualEntryError, true);
            }else if(manualEntryError != null){
                showWarning(manualEntryError);
                manualEntryError = null;
            }

            return valid;
        }else{
            // If the text view is not the expected type, the error is logged and the input counts
            // as valid.
            LogUtil.error(this, "UITruncatableDateEditText not found");
            return true;
        }
    }
}
