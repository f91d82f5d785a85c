/*
 * Decides whether a ConditionalExpression holds for a component. isExpressionTrue resolves the
 * left and right operands by type code: a literal, another component's value or metadata, a
 * patient demographic, a flag, or a relative date. It then passes them to evaluate, which tries
 * In/Not In, Between, date, numeric and string comparison in that order and returns the first
 * non-null answer. Operator codes follow logExpression: 1 ==, 2 !=, 3 >, 4 >=, 5 <, 6 <=, 7
 * Between, 8 IfNull, 9 IsNotNull, 10 StartsWith, 11 Contains, 12 In, 13 Not In, 14 does not
 * contain.
 */
package unnamed;

import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.models.behaviour.ConditionalExpression;
import com.belbemex.core.models.components.EditableComponentModel;
import com.belbemex.core.models.patient.PatientSearchResult;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Expression evaluator class
 * Data comparison logic located here
 */
class ExpressionEvaluator {
    /**
     * Locates the component an operand refers to, by target id relative to the controller being
     * evaluated.
     */
    private TargetResolver finder;

    ExpressionEvaluator(TargetResolver finder) {
        this.finder = finder;
    }

    /**
     * Handles only operator 7 and returns null for every other operator so evaluate moves on. The
     * right operand is split on runs of spaces, hyphens and commas, so "10-20" gives the bounds 10
     * and 20. Both bounds are exclusive: 15 passes, 10 fails.
     */
    private static Boolean evaluateBetween(ConditionalExpression expression, Object v1, Object v2) throws Exception {
        if (expression.getArithmeticOperatorType() == 7) {
            String[] values = v2.toString().trim().split("[ \\-,]+");

            if (values.length != 2) {
                throw new Exception("Between operator has values != 2: " + v2);
            }

            String v21 = values[0];
            String v22 = values[1];

            Double v1d = parseDouble(v1.toString());
            Double v21d = parseDouble(v21);
            Double v22d = parseDouble(v22);

            // The numeric path needs all three values to parse. If any fails, all three are
            // compared as dates, and a left operand that is already a Date is used as is.
            if (v1d != null && v21d != null && v22d != null) {
                return v21d < v1d && v1d < v22d;
            } else {

                Date d1 = (v1 instanceof Date) ? ((Date) v1) : parseDate(v1, false);
                Date d21 = com.belbemex.core.helpers.DateUtils.parseDateLogged(v21, false);
                Date d22 = com.belbemex.core.helpers.DateUtils.parseDateLogged(v22, false);

                // Throws instead of returning null, so a failed Between never falls through to
                // date, numeric or string comparison.
                if (d1 == null || d21 == null || d22 == null) {
                    throw new Exception("Between operator unable to parse values: " + v1 + " and " + v2);
                } else {
                    return d21.getTime() < d1.getTime() && d1.getTime() < d22.getTime();
                }

            }
        }

        return null;
    }

    /**
     * Null operands become "" so every later toString call succeeds. Order matters: because dates
     * are tried before numbers, two values that both parse as dates are compared as dates.
     */
    private static boolean evaluate(ConditionalExpression ce, Object v1, Object v2) throws Exception {
        if (v1 == null) {
            v1 = "";
        }
        if (v2 == null) {
            v2 = "";
        }

        // Checked up front because the helpers unbox or switch on the operator, and a null would
        // fail there with a less clear error.
        if (ce.getArithmeticOperatorType() == null) {
            throw new Exception("no operator defined");
        }

        Boolean result = evaluateInList(ce, v1, v2);
        if (result != null) {
            return result;
        }

        result = evaluateBetween(ce, v1, v2);
        if (result != null) {
            return result;
        }

        result = evaluateDate(ce, v1, v2);
        if (result != null) {
            return result;
        }

        result = evaluateNumeric(ce, v1, v2);
        if (result != null) {
            return result;
        }

        return evaluateString(ce, v1, v2);
    }

    /**
     * When the right operand type is "6" (a relative date), the left date is day-adjusted:
     * directly through adjustDay if it is already a Date, or by parsing with adjust=true. Returns
     * null unless both sides yield dates.
     */
    private static Boolean evaluateDate(ConditionalExpression ce, Object v1, Object v2) {
        Date d1 = (v1 instanceof Date) ? (
                (ce.getRightOperandType() != null && ce.getRightOperandType().equals("6")) ?
                        com.belbemex.core.helpers.editableform.DateExpressionParser.adjustDay(((Date) v1)) : (Date) v1) :
                parseDate(v1, ce.getRightOperandType() != null && ce.getRightOperandType().equals("6"));
        Date d2 = (v2 instanceof Date) ? ((Date) v2) : parseDate(v2, false);

        if (d1 != null && d2 != null) {
            return compareDates(d1, d2, ce.getArithmeticOperatorType());
        }

        return null;
    }

    /**
     * Compares epoch milliseconds. Any operator outside 1–6 leaves the result null, so evaluate
     * continues with numeric and then string comparison.
     */
    private static Boolean compareDates(Date d1, Date d2, Integer operator) {
        Boolean result = null;
        switch (operator) {
            case 2:
                result = d1.getTime() != d2.getTime();
                break;
            case 1:
                result = d1.getTime() == d2.getTime();
                break;
            case 3:
                result = d1.getTime() > d2.getTime();
                break;
            case 4:
                result = d1.getTime() >= d2.getTime();
                break;
            case 5:
                result = d1.getTime() < d2.getTime();
                break;
            case 6:
                result = d1.getTime() <= d2.getTime();
                break;
        }

        return result;
    }

    /**
     * Handles operators 12 (In) and 13 (Not In). The right operand is a comma-separated list with
     * no trimming, so "a, b" contains " b", not "b".
     */
    private static Boolean evaluateInList(ConditionalExpression ce, Object v1, Object v2) {
        Integer operator = ce.getArithmeticOperatorType();
        if (operator != 12 && operator != 13) {
            // not an In / Not In operator
            return null;
        } else {
            // lowercase
            if (!ce.isCaseSensitiveOperation()) {
                // For case-insensitive checks, a List left operand is lowercased in place, so the
                // list object passed in is itself changed.
                v2 = v2.toString().toLowerCase();
                if (v1 instanceof List) {
                    List items = (List) v1;
                    for (int idx = 0, length = items.size(); idx < length; idx++) {
                        Object item = items.get(idx);
                        items.set(idx, item.toString().toLowerCase());
                    }
                } else {
                    v1 = v1.toString().toLowerCase();
                }
            }
            List list = Arrays.asList(v2.toString().split(","));

            boolean result;
            if (v1 instanceof List) {
                List v1list = (List) v1;
                // An empty list is matched by its toString form, "[]", against the right-hand
                // items.
                if (v1list.isEmpty()) {
                    result = list.contains(v1.toString());
                } else {
                    // Every item must be present. With [a,b] against "a,b,c" In gives true and Not
                    // In gives false, while [a,d] gives false for In.
                    result = list.containsAll(v1list);
                }

            } else {
                result = list.contains(v1.toString());
            }


            return (operator == 12 ? result : !result);
        }
    }

    /**
     * Both sides go through parseDouble; if either fails, it returns null and the string
     * comparison decides.
     */
    private static Boolean evaluateNumeric(ConditionalExpression ce, Object v1, Object v2) {
        Double v1d = parseDouble(v1.toString());
        Double v2d = parseDouble(v2.toString());

        if (v1d != null && v2d != null) {
            return compareNumbers(v1d, v2d, ce.getArithmeticOperatorType());
        }

        return null;
    }

    /**
     * Objects.equals on Double uses Double.equals, so NaN equals NaN and 0.0 differs from -0.0 for
     * operators 1 and 2.
     */
    private static Boolean compareNumbers(Double n1, Double n2, Integer operator) {
        Boolean result = null;
        switch (operator) {
            case 2:
                result = !Objects.equals(n1, n2);
                break;
            case 1:
                result = Objects.equals(n1, n2);
                break;
            case 3:
                result = n1 > n2;
                break;
            case 4:
                result = n1 >= n2;
                break;
            case 5:
                result = n1 < n2;
                break;
            case 6:
                result = n1 <= n2;
                break;
        }
        return result;
    }

    /**
     * Last fallback. A List left operand is joined with commas, with no spaces. Operators 8 and 9
     * look only at the left side. Ordering operators 3–6 on non-date, non-numeric text reach the
     * default branch and throw.
     */
    private static boolean evaluateString(ConditionalExpression ce, Object v1, Object v2) throws Exception {
        String str1 = "";
        String str2 = v2.toString();
        if(v1 instanceof List) {
            Iterator iterator = ((List)v1).iterator();
            while (iterator.hasNext()) {
                str1 += iterator.next();
                if(iterator.hasNext()) str1 += ",";
            }
        } else {
            str1 = v1.toString();
        }


        // case-insensitive unless the expression asks otherwise
        if (!ce.isCaseSensitiveOperation()) {
            str1 = str1.toLowerCase();
            str2 = str2.toLowerCase();
        }

        switch (ce.getArithmeticOperatorType()) {
            case 1:
                return str1.equals(str2);
            case 2:
                return !str1.equals(str2);
            case 8:
                return str1.isEmpty();
            case 9:
                return !str1.isEmpty();
            case 11:
                return str1.contains(str2);
            case 14:
                return !str1.contains(str2);
            case 10:
                return str1.startsWith(str2);
            default:
                throw new Exception("comparator of non-date and non-numeric data");
        }
    }

    /**
     * Reads from the current patient held by ServiceLocator. Age is derived from the birth and
     * death dates; any other name than the four handled throws UnsupportedOperationException.
     */
    private Object getDemographicValue(String demographic) throws Exception {
        PatientSearchResult patient = ServiceLocator.getInstance().getCurrentPatient();
        if ("DateOfBirth".equals(demographic)) {
            return com.belbemex.core.helpers.DateUtils.parseDate(patient.getDateOfBirth());
        }
        if ("DateOfDeath".equals(demographic)) {
            return com.belbemex.core.helpers.DateUtils.parseDate(patient.getDateOfDeath());
        }
        if ("Age".equals(demographic)) {
            return AgeCalculator.getAgeFromDates(patient.getDateOfBirth(), patient.getDateOfDeath());
        }
        if ("Gender".equals(demographic)) {
            return patient.getGender();
        }

        throw new UnsupportedOperationException("Unsupported demographic: " + demographic);
    }

    /**
     * Date, Number and List values are returned raw so the date, numeric and In comparisons can
     * use them. Other types are compared as their string form.
     */
    private Object getControlValue(EditableFormComponent c) {
        Class type = c.getValueType();
        if (Date.class.isAssignableFrom(type) || Number.class.isAssignableFrom(type) || List.class.isAssignableFrom(type))
            return c.getRawValue();
        else
            return c.getRawValueString();
    }

    /**
     * A null value becomes "", but a null type code returns null, which evaluate later turns into
     * "". An unknown type code is logged and also yields null.
     */
    private Object resolveOperand(ComponentController componentController, String typeId, String value, String targetId) throws Exception {
        if (value == null) value = "";
        if (typeId == null) return null;
        switch (typeId) {
            case "1":
                return value;
            case "2":
                return getExpressionValue(componentController, value, targetId);
            case "3":
                return getMetadataValue(componentController, value, targetId);
            case "4":
                return getDemographicValue(value);
            case "5":
                return getFlagValue(componentController, value);
            case "6":
                return parseDate(value, true);
            default:
                LogUtil.error(ExpressionEvaluator.class, "getExpressionValue: unsupported operandType: " + typeId);
                return null;
        }
    }

    /**
     * Only "IsEditMode" with a controller reads state, from isNested. Any other name, and
     * "IsEditMode" without a controller, is true only for the literal "true".
     */
    private Object getFlagValue(ComponentController targetController, String name) {
        if (name == null) return null;

        if ("IsEditMode".equals(name) && targetController != null) {
            return targetController.isNested();
        }
        return "true".equals(name);
    }

    /**
     * Expects exactly two comma-separated parts and uses only the second as the property name. The
     * target always comes from targetId, not from the first part.
     */
    private String getMetadataValue(ComponentController componentController, String metaValue, String targetId) {
        String[] split = metaValue.split(",");
        if (split.length != 2) {
            LogUtil.error(ExpressionEvaluator.class, "getMetadataValue: incorrect value format" + metaValue);
            return null;
        } else {
            String propertyName = split[1];
            ComponentController target = finder.findOperationTarget(componentController, targetId);
            if (target == null) {
                LogUtil.error(this, "target not found: " + targetId);
                return null;
            }

            if (target instanceof DataComponentView) {
                return ((DataComponentView) target).getMetadataValue(propertyName);
            }

            LogUtil.error(ExpressionEvaluator.class, "getMetadataValue: no metadata for this controller");
            return null;
        }
    }

    /**
     * A "targetId,property" value overrides the supplied targetId. An editable target returns its
     * control value when the property matches any of its value property names, ignoring case.
     * Otherwise TextValue and OutputValue are read from a DataComponentView. All other cases,
     * including a null TextValue, fall through to PropertyAccessor.getProperty on the model.
     */
    private Object getExpressionValue(ComponentController componentController, String property, String targetId) {
        String[] split = property.split(",");
        if (split.length == 2) {
            targetId = split[0];
            property = split[1];
        }
        ComponentController target = finder.findOperationTarget(componentController, targetId);
        if (target == null) {
            LogUtil.error(this, "target not found: " + targetId);
            return null;
        }

        if (target instanceof EditableFormComponent) {
            EditableFormComponent editableTarget = (EditableFormComponent) target;
            Set<String> propertyNames = ((EditableComponentModel) editableTarget.getModel()).getValuePropertyNames();
            if (propertyNames != null) {
                for (String elem : propertyNames) {
                    if (elem.equalsIgnoreCase(property)) {
                        return getControlValue((EditableFormComponent) target);
                    }
                }
            }
        } else if (property.equalsIgnoreCase("TextValue")) {
            if (target instanceof DataComponentView) {
                String textValue = ((DataComponentView) target).getValueString();
                if (textValue != null)
                    return textValue;
            }
        } else if (property.equalsIgnoreCase("OutputValue")) {
            if (target instanceof DataComponentView) {
                return ((DataComponentView) target).getDisplayValue();
            } else {
                LogUtil.error(ExpressionEvaluator.class, "getExpressionValue: output value not defined");
            }
        }
        return PropertyAccessor.getProperty(target.getModel(), property);
    }

    /**
     * First reads the text as a date expression shifted from the current time. If that raises
     * PatternException, it parses the text as a plain date, which may give null.
     */
    private static Date parseDate(Object obj, Boolean adjust) {
        if (obj == null) return null;
        try {
            return com.belbemex.core.helpers.editableform.DateExpressionParser.shiftDate(new Date(), obj.toString(), adjust);
        } catch (com.belbemex.core.helpers.editableform.DateExpressionParser.PatternException e) {
            return com.belbemex.core.helpers.DateUtils.parseDateLogged(obj.toString(), false);
        }
    }

    /**
     * Any parse failure returns null. Double.parseDouble also accepts "NaN" and "Infinity", so
     * those count as numbers.
     */
    private static Double parseDouble(String str) {
        try {
            return Double.parseDouble(str);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds readable text from the operator code and logs it at info level under the
     * BehaviourManager tag; unknown codes log empty text.
     */
    private static void logExpression(ConditionalExpression expression, Object v1, Object v2, boolean valid) {
        String text;
        switch (expression.getArithmeticOperatorType()) {
            case 7:
                text = v1 + " Between " + v2;
                break;
            case 8:
                text = v1 + " IfNull ";
                break;
            case 9:
                text = v1 + " IsNotNull ";
                break;
            case 10:
                text = v1 + " StartsWith " + v2;
                break;
            case 11:
                text = v1 + " Contains " + v2;
                break;
            case 12:
                text = v1 + " In " + v2;
                break;
            case 13:
                text = v1 + " Not In " + v2;
                break;
            case 14:
                text = v1 + " does not contain " + v2;
                break;
            case 1:
                text = v1 + " == " + v2;
                break;
            case 2:
                text = v1 + " != " + v2;
                break;
            case 3:
                text = v1 + " > " + v2;
                break;
            case 4:
                text = v1 + " >= " + v2;
                break;
            case 5:
                text = v1 + " < " + v2;
                break;
            case 6:
                text = v1 + " <= " + v2;
                break;
            default:
                text = "";
        }

        if (valid) {
            LogUtil.info(BehaviourManager.class, "\t\tEXPRESSION: \"" + text + "\" VALID");
        } else {
            LogUtil.info(BehaviourManager.class, "\t\tEXPRESSION: \"" + text + "\" INVALID");
        }
    }

    /**
     * Exceptions from operand resolution or comparison propagate to the caller unlogged.
     */
    boolean isExpressionTrue(ComponentController controller, final ConditionalExpression expr) throws Exception {
        Object v1 = resolveOperand(controller, expr.getLeftOperandType(), expr.getLeftOperandValue(), expr.getLeftOperandTargetId());
        Object v2 = resolveOperand(controller, expr.getRightOperandType(), expr.getRightOperandValue(), expr.getRightOperandTargetId());
        boolean evaluate = evaluate(expr, v1, v2);
        logExpression(expr, v1, v2, evaluate);
        return evaluate;
    }
}
