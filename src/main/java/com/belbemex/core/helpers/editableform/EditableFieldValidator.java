/*
 * Decides whether a form field value satisfies one configured validation rule, returning CORRECT,
 * WARNING or ERROR. validate routes by restriction, value and function type: lengths and numeric
 * orderings go to compareNumbers, text checks go to StringComparisons, and dates and ranges go to
 * validateDate and validateBetween. parseDate reads date text as a DateExpressionParser expression
 * relative to now, then through DateUtils, then through the optional datePattern. A failed check
 * gives WARNING when the action type is 1 and ERROR otherwise. A ValidationException from bad
 * configuration or unreadable values is logged and gives WARNING, and any other exception gives
 * ERROR.
 */
package com.belbemex.core.helpers.editableform;

import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.models.components.HubComponentValidationRules;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import unnamed.ValidationOutcome;

public class EditableFieldValidator {
    /**
     * Optional extra format, used only after DateUtils fails; null disables it.
     */
    private String      datePattern;
    /**
     * The rule that every method consults; it is read on each call and never replaced after
     * construction.
     */
    private HubComponentValidationRules rules;

    public EditableFieldValidator(HubComponentValidationRules rules) {
        this.rules = rules;
    }

    /**
     * Accepts either Date("code") or a bare code, and both are applied to the current moment. When
     * both fail, the wrapper's error is kept as the cause. The result is never null.
     */
    private Date parseDateFunctionValue(String dateString) throws ValidationException {
        try{
            return DateExpressionParser.parseDateFunction(dateString);
        }            catch (DateExpressionParser.PatternException e){
            try {
                return DateExpressionParser.parseDefaultDate(dateString);
            }            catch (DateExpressionParser.PatternException ee){
                throw new ValidationException(e);
            }
        }
    }
    /**
     * Uses the same fallback as parseDateFunctionValue, but for the DateTime("code") form.
     */
    private Date parseDateTimeValue(String dateString) throws ValidationException {
        try{
            return DateExpressionParser.parseDateTimeFunction(dateString);
        }            catch (DateExpressionParser.PatternException e){
            try {
                return DateExpressionParser.parseDefaultDate(dateString);
            }            catch (DateExpressionParser.PatternException ee){
                throw new ValidationException(e);
            }
        }
    }
    private Date parseTimeValue(String dateString) throws ValidationException {
        try{
            return DateExpressionParser.parseTimeFunction(dateString);
        }            catch (DateExpressionParser.PatternException e){
            try {
                return DateExpressionParser.parseDefaultDate(dateString);
            }            catch (DateExpressionParser.PatternException ee){
                throw new ValidationException(e);
            }
        }
    }

    /**
     * This method is only reached for the between function, so the rules have value type 1 and
     * function type 6. A value that reads as a date therefore makes validateDate test it against
     * the two dates in the rule value. Otherwise the value and the first two comma-separated rule
     * entries are compared as numbers. Example: value "5" with rule "1, 10" checks isBetween(5.0,
     * 1.0, 10.0).
     */
    private ValidationOutcome validateBetween(String value) throws ValidationException {
        Date date = null;
        try {
            // try to compare with date or dateTime or time
            date = parseDate(value);
            if(date != null) {
                return validateDate(date, isNonDate(value));
            }
        }
        catch (ValidationException e) {
            String msg = e.getMessage();
            LogUtil.warn(EditableFieldValidator.class, "validateBetween: " + msg);
        }

        // next try to compare with numbers
        Double numberValue = parseNumber(value);
        if(numberValue != null) {
            // A rule value without a comma makes values[1] throw ArrayIndexOutOfBoundsException,
            // which validate reports as ERROR.
            String[] values = rules.getValue().split(",");

            Double min = parseNumber(values[0].trim());
            Double max = parseNumber(values[1].trim());

            if (min != null && max != null) {
                if(NumberComparisons.isBetween(numberValue, min, max)) {
                    return ValidationOutcome.CORRECT;
                }
                else {
                    return rules.getActionType() == 1 ? ValidationOutcome.WARNING : ValidationOutcome.ERROR;
                }
            } else {
                throw new ValidationException("date cannot be read in between function");
            }
        }
        else {
            throw new ValidationException("cannot parse values into number nor date");
        }
    }

    /**
     * Compares the field-side number a with the rule number b. Operator types 0–5 mean equal, not
     * equal, less, less-or-equal, greater and greater-or-equal. Example: a length check with rule
     * value "10", operator 3 and value "hello" checks isLessOrEqual(5.0, 10.0). A missing or
     * unknown operator is logged and gives WARNING.
     */
    private ValidationOutcome compareNumbers(double a, double b) {
        ValidationOutcome ret = ValidationOutcome.ERROR;
        try{
            boolean correct = false;
            if(rules.getOperatorType() == null)
                throw new ValidationException("operation not found");
            switch (rules.getOperatorType()) {
                case 0:
                    correct = NumberComparisons.isEqual(a, b);
                    break;
                case 1:
                    correct = NumberComparisons.isNotEqual(a, b);
                    break;
                case 2:
                    correct = NumberComparisons.isLess(a, b);
                    break;
                case 3:
                    correct = NumberComparisons.isLessOrEqual(a, b);
                    break;
                case 4:
                    correct = NumberComparisons.isGreater(a, b);
                    break;
                case 5:
                    correct = NumberComparisons.isGreaterOrEqual(a, b);
                    break;
                default:
                    throw new ValidationException("unsupported date operation type: " + rules.getOperatorType());
            }

            if(correct) {
                ret =  ValidationOutcome.CORRECT;
            }
            else {
                ret = rules.getActionType() == 1 ? ValidationOutcome.WARNING : ValidationOutcome.ERROR;
            }
        }            catch (ValidationException e){
            LogUtil.errorWithThrowable(this, e.getMessage(), e);
            ret = ValidationOutcome.WARNING;
        }            catch (Throwable t){
            ret = ValidationOutcome.ERROR;
        }
        return ret;
    }

    /**
     * Tries Date, Time and DateTime expressions first, then DateUtils, then datePattern. Returns
     * null when nothing matched and no datePattern is set; date must not be null.
     */
    @SuppressWarnings("ConstantConditions")
    Date parseDate(String date) throws ValidationException {
        // DateTime must be tested before Date, because every DateTime expression also starts with
        // Date. Text with any of these prefixes never reaches DateUtils or datePattern.
        if(date.startsWith("DateTime")){
            return parseDateTimeValue(date);
        }
        else if(date.startsWith("Time")){
            return parseTimeValue(date);
        }
        else if(date.startsWith("Date")){
            return parseDateFunctionValue(date);
        }
        else{
            Date ret = DateUtils.parseDate(date);
            if (ret != null)
                return ret;

            if (datePattern != null) {
                try {
                    // A new SimpleDateFormat is built on each call, and Locale.UK fixes how month
                    // and day names in the pattern are read.
                    DateFormat inFormat = new SimpleDateFormat(datePattern, Locale.UK);

                    return inFormat.parse(date);
                } catch (ParseException e) {
                    ret = DateUtils.parseDate(date);
                    if(ret != null)
                        return ret;

                    throw new ValidationException("The date value format did not match the default pattern:" + datePattern, e);
                }
            }
        }

        return null;
    }

    /**
     * Returns null instead of throwing for null or non-numeric text, and logs each failure as an
     * error. Double.parseDouble trims surrounding whitespace and accepts forms such as "1e3" or
     * "NaN".
     */
    Double parseNumber(String numberString) {
        try {
            return Double.parseDouble(numberString);
        }            catch (Exception ex){
            LogUtil.errorWithThrowable(this, ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * Decides whether the time of day matters in a comparison. The result is false only for text
     * that starts with Date but not DateTime, and true otherwise, including plain date strings.
     * Callers pass it as validateDate's includeTime.
     */
    boolean isNonDate(String date) {
        boolean ret = true;
        if(date.startsWith("DateTime"))
            ret = true;
        else if(date.startsWith("Time"))
            ret = true;
        else if(date.startsWith("Date"))
            ret = false;
        return ret;
    }

    public void setDatePattern(String datePattern) {
        this.datePattern = datePattern;
    }

    /**
     * Checks value against the rule's date, date range or date list. With value type 1, function
     * types 0–2 use the current moment when the rule value is blank and otherwise parse it through
     * the matching wrapper. Type 6 tests a start,end range, type 7 tests membership in a comma
     * list, and other types are unsupported. With value type 0, the rule value goes through
     * parseDate. Value is always the left operand, so operator 2 is isBefore(value, ruleDate).
     */
    public ValidationOutcome validateDate(Date value, boolean includeTime) {
        ValidationOutcome ret = ValidationOutcome.ERROR;
        try {
            Date date = null;
            Boolean isDate = null;
            // A null value is never compared: it counts as a failed check and maps to WARNING or
            // ERROR by action type.
            if (value == null)
                isDate = false;
            else {
                if (rules.getValueType() == 1) {
                    if(rules.getFunctionType()  == null)
                        throw new ValidationException("FunctionType undefined");
                    if (rules.getFunctionType() == 0 || rules.getFunctionType() == 1|| rules.getFunctionType() == 2) {
                        if(rules.getValue() == null || rules.getValue().trim().isEmpty()) {
                            date = new Date();
                        }
                    }
                    else if(rules.getFunctionType() == 6) {
                        String[] values = rules.getValue().split(",");

                        Date start = parseDate(values[0].trim());
                        Date end = parseDate(values[1].trim());

                        if (start != null && end != null) {
                            isDate = DateComparisons.isBetween(value, start, end);
                        } else {
                            throw new ValidationException("date cannot be read in between function");
                        }
                    }
                    else if(rules.getFunctionType() == 7) {
                        String[] values = rules.getValue().split(",");

                        Date[] ds = new Date[values.length];
                        for (int i = 0; i < values.length; i++) {
                            ds[i] = parseDate(values[i].trim());
                            if(ds[i] == null)
                                throw new ValidationException("date cannot be read in between function");
                        }
                        isDate = DateComparisons.isAnyOf(value, ds);
                    }
                    
                    // Reached for function types 0–2 with a non-blank rule value, and for every
                    // type other than 6 and 7, which end on the unsupported default.
                    if(date == null && isDate == null) {
                        switch (rules.getFunctionType()) {
                            case 0:
                                date = parseDateFunctionValue(rules.getValue());
                                break;
                            case 1:
                                date = parseTimeValue(rules.getValue());
                                break;
                            case 2:
                                date = parseDateTimeValue(rules.getValue());
                                break;
                            default:
                                throw new ValidationException("unsupported date function type: " + rules.getFunctionType());
                        }
                    }
                }
                else if(rules.getValueType() == 0) {
                    date = parseDate(rules.getValue());
                }
            }
            // Only the rule date is cut to midnight in the default time zone; value keeps its
            // time. Ranges and lists from types 6 and 7 leave date null, so they are never
            // truncated.
            if (!includeTime && date != null) {
                GregorianCalendar cal = new GregorianCalendar();
                cal.setTime(date);

                cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
                cal.set(GregorianCalendar.MINUTE, 0);
                cal.set(GregorianCalendar.SECOND, 0);
                cal.set(GregorianCalendar.MILLISECOND, 0);

                date = cal.getTime();
            }

            if(isDate == null) {
                if (date != null) {
                    if(rules.getOperatorType() == null)
                        throw new ValidationException("operation not found");
                    switch (rules.getOperatorType()) {
                        case 0:
                            isDate = DateComparisons.isEqual(value, date);
                            break;
                        case 1:
                            isDate = DateComparisons.isNotEqual(value, date);
                            break;
                        case 2:
                            isDate = DateComparisons.isBefore(value, date);
                            break;
                        case 3:
                            isDate = DateComparisons.isBeforeOrEqual(value, date);
                            break;
                        case 4:
                            isDate = DateComparisons.isAfter(value, date);
                            break;
                        case 5:
                            isDate = DateComparisons.isAfterOrEqual(value, date);
                            break;
                        default:
                            throw new ValidationException("unsupported date operation type: " + rules.getOperatorType());
                    }
                } else {
                    // Also reached for value type 0 when parseDate returns null, and for value
                    // types other than 0 and 1.
                    throw new ValidationException("cannot interpret the date");
                }
            }

            if (isDate)
                ret = ValidationOutcome.CORRECT;
            else {
                ret = rules.getActionType() == 1 ? ValidationOutcome.WARNING : ValidationOutcome.ERROR;
            }
        }            catch (ValidationException e){
            LogUtil.errorWithThrowable(this, e.getMessage(), e);
            ret = ValidationOutcome.WARNING;
        }            catch (Throwable t){
            ret = ValidationOutcome.ERROR;
        }
        return ret;
    }

    /**
     * Restriction type 1 compares the value's length, 0 for null, with the numeric rule value.
     * Otherwise value type 0 compares text or orders dates and numbers, and value type 1 applies a
     * text function that may be negated. Early returns give their outcome directly and skip the
     * final action-type mapping.
     */
    public ValidationOutcome validate(String value) {
        ValidationOutcome ret = ValidationOutcome.ERROR;
        try {
            if (rules.getRestrictionType() == 1) {
                int length = value == null ? 0 : value.length();
                Double rulesValue = parseNumber(rules.getValue());
                if(rulesValue != null)
                    ret = compareNumbers(length, rulesValue);
                else
                    throw new ValidationException("length compare with target value is not a number");
            } else {
                boolean validated = true;
                switch (rules.getValueType()) {
                    case 0:
                        if(rules.getOperatorType() == null)
                            throw new ValidationException("OperatorType undefined");
                        switch (rules.getOperatorType()) {
                            case 0:
                                validated = StringComparisons.isSameText(value, rules.getValue(), rules.isCaseSensitive());
                                break;
                            case 1:
                                validated = StringComparisons.isDifferentText(value, rules.getValue(), rules.isCaseSensitive());
                                break;
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                // A blank value gives WARNING for ordering operators without any
                                // comparison.
                                if (value != null && !value.trim().isEmpty()) {
                                    // If the rule value reads as a date, value is parsed only
                                    // through DateUtils, and a failure is ERROR regardless of
                                    // action type. Otherwise both are compared as numbers.
                                    Date dt = null;
                                    try {
                                        dt = parseDate(rules.getValue());
                                    }
                                    catch (ValidationException e) {
                                        LogUtil.warn(EditableFieldValidator.class, "validate: " + e.getMessage());
                                    }
                                    if (dt != null) {
                                        Date val = DateUtils.parseDate(value);
                                        if (val != null)
                                            return validateDate(val, isNonDate(value));
                                        else
                                            return ValidationOutcome.ERROR;
                                    }

                                    Double compareValue = parseNumber(rules.getValue());
                                    if (compareValue != null) {
                                        // The value side uses ValueParser.parseDoubleOrNull while
                                        // the rule side uses parseNumber. An unreadable value
                                        // gives ERROR whatever the action type.
                                        Double numberValue = ValueParser.parseDoubleOrNull(value);
                                        if (numberValue != null)
                                            return compareNumbers(numberValue, compareValue);
                                        else
                                            return ValidationOutcome.ERROR;
                                    } else
                                        throw new ValidationException("literal value compare but the value is neither a number nor a date");
                                }
                                else {
                                    return ValidationOutcome.WARNING;
                                }
                            default:
                                throw new ValidationException("operation type not found: " + rules.getOperatorType());
                        }
                        break;
                    case 1:
                        if(rules.getFunctionType() == null)
                            throw new ValidationException("FunctionType undefined");
                        // Function types 0 to 3 all test startsWithText.
                        switch (rules.getFunctionType()) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                validated = StringComparisons.startsWithText(value, rules.getValue(), rules.isCaseSensitive());
                                break;
                            case 4:
                                validated = StringComparisons.endsWithText(value, rules.getValue(), rules.isCaseSensitive());
                                break;
                            case 5:
                                validated = StringComparisons.containsText(value, rules.getValue(), rules.isCaseSensitive());
                                break;
                            case 6:
                                // Returns at once, so operator type 1 does not negate the between
                                // result; a ValidationException from it becomes WARNING below.
                                return validateBetween(value);
                            case 7:
                                validated = StringComparisons.isInList(value, rules.getValue(), rules.isCaseSensitive());
                                break;
                            case 8:
                                validated = StringComparisons.matchesRegex(value, rules.getValue());
                                break;
                            default:
                                throw new ValidationException("function type not found: " + rules.getFunctionType());
                        }
                        // Operator type 1 inverts the function result; for example, contains with
                        // operator 1 passes only when containsText returns false.
                        if(rules.getOperatorType() != null && rules.getOperatorType() == 1)
                            validated = !validated;
                        break;
                    default:
                        throw new ValidationException("value type not found: " + rules.getValueType());
                }

                if (validated)
                    ret = ValidationOutcome.CORRECT;
                else
                    ret = rules.getActionType() == 1 ? ValidationOutcome.WARNING : ValidationOutcome.ERROR;
            }
        }            catch (ValidationException e){
            LogUtil.errorWithThrowable(this, e.getMessage(), e);
            ret = ValidationOutcome.WARNING;
        }
        catch (Throwable t){
            LogUtil.errorWithThrowable(this, t.getMessage(), t);
            ret = ValidationOutcome.ERROR;
        }
        return ret;
    }

    /**
     * Internal signal for bad rule configuration or unreadable values; validate and validateDate
     * catch it, log it and return WARNING.
     */
    private static class ValidationException extends Exception {
        ValidationException(String message) {
            super(message);
        }
        ValidationException(String message, Throwable cause) {
            super(message, cause);
        }
        ValidationException(Throwable cause) {
            super(cause);
        }
    }
}
