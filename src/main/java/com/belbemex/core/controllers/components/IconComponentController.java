/*
 * Shows an icon image read from a cached icon set zip, but only when the model's visibility rules
 * all pass. onRender builds an AppPreferences helper from the view's context, evaluates the rules
 * and, if they pass, calls updateIcon. updateIcon reads the stored icon set name and folder. When
 * no name is stored, it starts a GetIconsSetAction with this controller as callback, plus a timer
 * that cancels the action, and onComplete runs updateIcon again. Each typed rule check parses the
 * value string and the rule value, and falls back to the string check when parsing fails. setModel
 * and setView must run before onRender, because the rule checks and the helper creation read the
 * stored references.
 */
package com.belbemex.core.controllers.components;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.belbemex.core.communication.CacheFiles;
import com.belbemex.core.communication.api.old.GetIconsSetAction;
import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.helpers.threading.TaskCallback;
import com.belbemex.core.models.components.icon.IconModel;
import com.belbemex.core.models.components.icon.VisibilityRule;
import com.belbemex.core.views.components.UIIcon;

import java.util.Date;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.DataComponentView;
import unnamed.ApiDataSource;

@Deprecated
public class IconComponentController extends DataComponentView<IconModel, UIIcon> implements TaskCallback {

    /**
     * Stored by setView; onRender takes its context, so the view must be set before rendering.
     */
    private UIIcon iconView;

    /**
     * Stored by setModel and read by every rule check and by updateIcon.
     */
    private IconModel iconModel;

    /**
     * Created in onRender; supplies the icon set name and the absolute folder path used by
     * updateIcon.
     */
    private AppPreferences iconsSetHelper;

    /**
     * No rules means visible. Otherwise the rules are ANDed, stopping at the first that fails.
     * Type codes are 0 integer, 1 double, 2 boolean, 3 date, 4 string and 5 stored byte comparison,
     * and a missing type counts as 4. Every rule except type 5 compares this component's value
     * string; the rule path only has to be non-null.
     */
    private boolean checkVisibilityRules() {
        List<VisibilityRule> rules = iconModel.getVisibilityRules();
        if (rules == null || rules.isEmpty()) {
            return true; // element is visible by default
        }

        boolean result = true; // initialize to true
        for (VisibilityRule rule : rules) {
            Integer ruleType = rule.getType();
            int type = ruleType == null ? 4 : ruleType;
            // An unknown type code matches no case, so result keeps the previous rule's outcome,
            // which can only be true at that point; example: types [0, 6] with the first rule
            // passing leave the icon visible.
            switch (type) {
                case 0:
                    result =  checkIntegerRule(rule);
                    break;
                case 1:
                    result =  checkDoubleRule(rule);
                    break;
                case 2:
                    result =  checkBooleanRule(rule);
                    break;
                case 3:
                    result =  checkDateRule(rule);
                    break;
                case 4:
                    result =  checkStringRule(rule);
                    break;
                case 5:
                    result =  checkIntegerComparisonRule(rule);
                    break;
            }

            // If at least one of the rules is not true return immediately
            if (!result) {
                return false;
            }

        }

        return result;
    }

    private void updateIcon() {
        // ".png" is appended to the model's icon name, and the same file name is used both for the
        // view and for the entry path inside the zip.
        String iconName = iconModel.getIconName() + ".png";
        iconView.setIconName(iconName);

        int stretchType = iconModel.getStretchType();
        iconView.setStretchType(stretchType);

        // The name builds the entry path inside the zip, while the absolute folder locates the zip
        // file itself.
        String iconsSetName = iconsSetHelper.getIconFolderName();
        String iconSetFolder = iconsSetHelper.getAbsoluteIconsFolderName();

        // With no stored set name the set is fetched in the background. This call does not wait:
        // the rest of the method still runs with the current, possibly null, values, and
        // onComplete repeats updateIcon once the action finishes.
        if (iconsSetName == null) {
            // new Handler() below binds to the calling thread's looper, so updateIcon must run on
            // a thread that has one, such as the main thread.
            final GetIconsSetAction action = new GetIconsSetAction(getActivity());
            action.delegate = this;
            action.execute();

            // Time out getting icon
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Only a still-running action is cancelled; one that already finished
                            // is left alone. postDelayed reads the API timeout from AppPreferences
                            // as milliseconds.
                            if (action.getStatus() == AsyncTask.Status.RUNNING) {
                                action.cancel(true);
                            }
                        }
                    },
                    new AppPreferences(getActivity()).getApiTimeout());
        }

        // The entry path is "<set name>/<icon>.png"; example: stored name "sets\blue.zip" and icon
        // "home" give "blue/home.png".
        iconsSetName = extractIconSetName(iconsSetName);
        String fullPath = iconsSetName + "/" + iconName;
        // The zip is read only when the absolute folder is known; otherwise the view keeps its
        // current image.
        if (iconSetFolder != null) {
            byte[] bytes = CacheFiles.readZipEntry(iconSetFolder, fullPath);
            iconView.setImageByteData(bytes);
        }
    }

    private String extractIconSetName(String iconsSetFolderName) {
        // Keeps the part after the last backslash and removes ".zip" from it; a null, empty or
        // backslash-free name comes back unchanged, with any ".zip" still in it.
        if (iconsSetFolderName != null && iconsSetFolderName.length() > 0) {
            int i = iconsSetFolderName.lastIndexOf("\\");
            if (i != -1) {
                iconsSetFolderName =
                        iconsSetFolderName.substring(i + 1, iconsSetFolderName.length()).replace(".zip", "");
            }
        }
        return iconsSetFolderName;
    }

    private boolean checkBooleanRule(VisibilityRule rule) {
        boolean result = true;
        // A rule without a path passes, as in every rule check here; the path itself is not used
        // otherwise.
        if (rule == null || rule.getPath() == null) {
            return result; // default is visible
        }

        String valueString = getValueString();
        String value = rule.getValue();
        Boolean targetValue = ValueParser.parseBooleanOrNull(value);
        Boolean current = ValueParser.parseBooleanOrNull(valueString);

        // Both sides must parse as booleans; if either does not, the string check decides with the
        // same operator.
        if (targetValue == null || current == null) {
            // switch over to string evaluation
            return checkStringRule(rule);
        }

        Integer operatorId = rule.getOperator();
        // A missing operator means 1; any code other than 0 or 1 hides the icon.
        int operator = operatorId == null ? 1 : operatorId;

        switch (operator) {
            case 0: // !==
                return !current.equals(targetValue);
            case 1: // ===
                return current.equals(targetValue);
            default:
                result = false;
        }

        return result;
    }

    private boolean checkIntegerComparisonRule(VisibilityRule rule) {
        boolean result = false;
        if (rule == null || rule.getPath() == null) {
            return true; // default is visible
        }

        // Unlike the other checks, this one ignores the value string and compares the integer that
        // the config's getKeyIndex returns for the parent's path, which stays 0 when there is no
        // config.
        ApiDataSource config = getConfig();
        int currentByteValue = 0;
        if (config != null) {
            currentByteValue = config.getKeyIndex(getParent().getPath());
        }

        String value = rule.getValue();
        Integer targetValue = null;

        Integer operatorId = rule.getOperator();
        int operator = operatorId == null ? 1 : operatorId;
        // Operators 0 to 4 parse the rule value as an integer and fall back to the string check if
        // that fails; with no config they break and give false. Codes 5, 6, 7 and any other
        // unlisted code also give false. Example: current 3 with rule ">" and value "2" returns
        // true.
        switch (operator) {
            case 0: // !==
                try {
                    targetValue = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (targetValue == null) {
                    // switch over to string evaluation
                    return checkStringRule(rule);
                }

                if (config != null) {
                    return currentByteValue != targetValue;
                }

                break;
            case 1: // ===
                try {
                    targetValue = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (targetValue == null) {
                    // switch over to string evaluation
                    return checkStringRule(rule);
                }

                if (config != null) {
                    return currentByteValue == targetValue;
                }

                break;
            case 2: // >
                try {
                    targetValue = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (targetValue == null) {
                    // switch over to string evaluation
                    return checkStringRule(rule);
                }

                if (config != null) {
                    return currentByteValue > targetValue;
                }

                break;
            case 3: // >=
                try {
                    targetValue = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (targetValue == null) {
                    // switch over to string evaluation
                    return checkStringRule(rule);
                }

                if (config != null) {
                    return currentByteValue >= targetValue;
                }

                break;
            case 4: // <
                try {
                    targetValue = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (targetValue == null) {
                    // switch over to string evaluation
                    return checkStringRule(rule);
                }

                if (config != null) {
                    return currentByteValue < targetValue;
                }

                break;
            case 8: // IsNull
                // With no config the value counts as missing, so IsNull passes; a value of 0 also
                // counts as null, and IsNotNull needs a positive value with a config present.
                if (config == null || currentByteValue == 0) {
                    return true;
                }

                break;
            case 9: // IsNotNull
                if (config != null && currentByteValue > 0) {
                    return true;
                }

                break;
        }

        return result;
    }

    private boolean checkDateRule(VisibilityRule rule) {
        boolean result = false;
        if (rule == null || rule.getPath() == null) {
            return true; // default is visible
        }

        // Only the value string must parse as a date up front; the rule value is parsed per
        // operator, and a failure on either side falls back to the string check.
        String valueString = getValueString();
        String value = rule.getValue();
        Date current = DateUtils.parseDate(valueString);

        if (current == null) {
            // switch over to string evaluation
            return checkStringRule(rule);
        }

        Integer operatorId = rule.getOperator();
        // A missing operator means 1; code 6 and codes above 7 match no case and give false.
        int operator = operatorId == null ? 1 : operatorId;
        switch (operator) {
            case 0: // ===
                Date targetValueDateEql = DateUtils.parseDate(value);

                if (targetValueDateEql != null) {
                    return current.equals(targetValueDateEql);
                } else return checkStringRule(rule);
            case 1: // !==
                Date targetValueDateNeq = DateUtils.parseDate(value);

                if (targetValueDateNeq != null) {
                    return !current.equals(targetValueDateNeq);
                } else return checkStringRule(rule);
            case 2: // >
                Date targetValueDateMor = DateUtils.parseDate(value);

                if (targetValueDateMor != null) {
                    return current.after(targetValueDateMor);
                } else return checkStringRule(rule);
            case 3: // >=
                Date targetValueDateMoe = DateUtils.parseDate(value);

                if (targetValueDateMoe != null) {
                    // Date.after and Date.before are strict, so the inclusive forms add an equals
                    // test.
                    return current.equals(targetValueDateMoe) || current.after(targetValueDateMoe);
                } else return checkStringRule(rule);
            case 4: // <
                Date targetValueDateLes = DateUtils.parseDate(value);

                if (targetValueDateLes != null) {
                    return current.before(targetValueDateLes);
                } else return checkStringRule(rule);
            case 5: // <=
                Date targetValueDateLoe = DateUtils.parseDate(value);

                if (targetValueDateLoe != null) {
                    return current.equals(targetValueDateLoe) || current.before(targetValueDateLoe);
                } else return checkStringRule(rule);
            case 7: // AnyOf
                // Each "|"-separated date in the rule value is tried; entries that fail to parse
                // are skipped, and there is no fallback to the string check here.
                return matchesAnyDate(current, value);
        }

        return result;
    }

    private boolean matchesAnyDate(Date current, String value) {
        // A null or empty list matches nothing, and a listed date matches only when Date.equals
        // holds, which compares down to the millisecond.
        if (value != null && !value.equals("")) {
            String[] values = value.split("\\|");
            for (String v : values) {
                Date targetValueDate = DateUtils.parseDate(v);
                if (targetValueDate != null && current.equals(targetValueDate)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkDoubleRule(VisibilityRule rule) {
        boolean result = false;
        if (rule == null || rule.getPath() == null) {
            return true; // default is visible
        }

        String valueString = getValueString();
        String value = rule.getValue();
        Double current = null;
        Double targetValue = null;

        try {
            // Double.parseDouble throws NullPointerException rather than NumberFormatException on
            // null, so null is checked first and then handed to the string fallback.
            current = valueString != null ? Double.parseDouble(valueString) : null;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (current == null) {
            // switch over to string evaluation
            return checkStringRule(rule);
        }

        Integer operatorId = rule.getOperator();
        int operator = operatorId == null ? 1 : operatorId;
        // A missing operator means 1. Example: current "2.5" with rule ">=" and value "2" returns
        // true, while a rule value of "abc" falls back to the string check, where code 3 is
        // unhandled and gives false.
        switch (operator) {
            case 0: // !==
                try {
                    targetValue = Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (targetValue == null) {
                    // switch over to string evaluation
                    return checkStringRule(rule);
                }

                // The primitive values are compared, so a value string "2" and a rule value "2.0"
                // are equal.
                return current.doubleValue() != targetValue.doubleValue();
            case 1: // ===
                try {
                    targetValue = Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (targetValue == null) {
                    // switch over to string evaluation
                    return checkStringRule(rule);
                }

                return current.doubleValue() == targetValue.doubleValue();
            case 2: // >
                try {
                    targetValue = Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (targetValue == null) {
                    // switch over to string evaluation
                    return checkStringRule(rule);
                }

                return current > targetValue;
            case 3: // >=
                try {
                    targetValue = Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (targetValue == null) {
                    // switch over to string evaluation
                    return checkStringRule(rule);
                }

                return current >= targetValue;
            case 4: // <
                try {
                    targetValue = Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (targetValue == null) {
                    // switch over to string evaluation
                    return checkStringRule(rule);
                }

                return current < targetValue;
            case 5: // <=
                try {
                    targetValue = Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (targetValue == null) {
                    // switch over to string evaluation
                    return checkStringRule(rule);
                }

                return current <= targetValue;
            case 7: // AnyOf
                return matchesAnyDouble(current, value);
        }

        return result;
    }

    private boolean matchesAnyDouble(Double current, String value) {
        if (value != null && !value.equals("")) {
            // split takes a regular expression, so the bar is escaped; example: current 5.0
            // against "1|5|x" returns true, with "x" skipped after its parse error.
            String[] values = value.split("\\|");
            for (String v : values) {
                Double targetValue = null;

                try {
                    targetValue = Double.parseDouble(v);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (targetValue != null && current.doubleValue() == targetValue.doubleValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkIntegerRule(VisibilityRule rule) {
        boolean result = false;
        if (rule == null || rule.getPath() == null) {
            return true; // default is visible
        }

        String valueString = getValueString();
        String value = rule.getValue();
        Integer current = null;
        Integer targetValue = null;

        try {
            // Integer.parseInt reports a null string as NumberFormatException, so a null value
            // string also ends up in the string fallback below.
            current = Integer.parseInt(valueString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (current == null) {
            // switch over to string evaluation
            return checkStringRule(rule);
        }

        Integer operatorId = rule.getOperator();
        int operator = operatorId == null ? 1 : operatorId;
        // A missing operator means 1; code 6 and codes above 7 give false. Example: current "7"
        // with rule "<" and value "10" returns true.
        switch (operator) {
            case 0: // !==
                try {
                    targetValue = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (targetValue == null) {
                    // switch over to string evaluation
                    return checkStringRule(rule);
                }

                // The unboxed values are compared because != on two Integer objects would compare
                // references.
                return current.intValue() != targetValue.intValue();
            case 1: // ===
                try {
                    targetValue = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (targetValue == null) {
                    // switch over to string evaluation
                    return checkStringRule(rule);
                }

                return current.intValue() == targetValue.intValue();
            case 2: // >
                try {
                    targetValue = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (targetValue == null) {
                    // switch over to string evaluation
                    return checkStringRule(rule);
                }

                return current > targetValue;
            case 3: // >=
                try {
                    targetValue = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (targetValue == null) {
                    // switch over to string evaluation
                    return checkStringRule(rule);
                }

                return current >= targetValue;
            case 4: // <
                try {
                    targetValue = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (targetValue == null) {
                    // switch over to string evaluation
                    return checkStringRule(rule);
                }

                return current < targetValue;
            case 5: // <=
                try {
                    targetValue = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (targetValue == null) {
                    // switch over to string evaluation
                    return checkStringRule(rule);
                }

                return current <= targetValue;
            case 7: // AnyOf
                return matchesAnyInteger(current, value);
        }

        return result;
    }

    private boolean matchesAnyInteger(Integer current, String value) {
        // Example: current 4 against "2|4" returns true; a null or empty list returns false, and
        // unparseable entries are skipped.
        if (value != null && !value.equals("")) {
            String[] values = value.split("\\|");
            for (String v : values) {
                Integer targetValue = null;

                try {
                    targetValue = Integer.parseInt(v);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (targetValue != null && current.intValue() == targetValue.intValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkStringRule(VisibilityRule rule) {
        // Unlike the typed checks, a missing operator here means 9, IsNotNull, so a rule with no
        // type and no operator passes whenever the value string is non-null.
        boolean result = true;
        if (rule == null || rule.getPath() == null) {
            return result; // default is visible
        }

        String valueString = getValueString();
        String value = rule.getValue();

        Integer operatorId = rule.getOperator();
        int operator = operatorId == null ? 9 : operatorId;
        switch (operator) {
            case 0: // !==
                // With a null value string, !== passes only when the rule value is non-null, and
                // === only when the rule value is null as well.
                return valueString != null ? !valueString.equals(value) : value != null;
            case 1: // ===
                return valueString != null ? valueString.equals(value) : value == null;
            case 6: // StartsWith
                // Case-sensitive prefix test; a null value string fails it.
                return valueString != null && valueString.startsWith(value);
            case 7: // AnyOf
                // AnyOf matches whole entries exactly; example: "b" against "a|b|c" returns true,
                // while "bb" returns false.
                return valueString != null && matchesAnyString(valueString, value);
            case 8: // IsNull
                return isNull(valueString);
            case 9: // IsNotNull
                return !isNull(valueString);
            // Operators 2 to 5 and any unlisted code have no string meaning here and hide the
            // icon; typed checks that fall back with those operators end up here.
            default:
                return false;
        }
    }

    private boolean matchesAnyString(String current, String value) {
        if (value != null && !value.equals("")) {
            String[] values = value.split("\\|");
            for (String v : values) {
                if (current.equals(v)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isNull(Object value) {
        // Only a null reference counts, so an empty value string passes IsNotNull.
        return value == null;
    }

    // Called back by GetIconsSetAction
    @Override
    public void onComplete() {
        // Re-runs the whole update after the fetch action finishes; the visibility rules are not
        // checked again on this path.
        updateIcon();
    }

    @Override
    protected void onRender(Bundle savedInstanceState, boolean alreadySet) {
        super.onRender(savedInstanceState, alreadySet);
        // Built from the view's context, so setView must already have supplied iconView.
        iconsSetHelper = new AppPreferences(iconView.getContext());
        // When any rule fails, updateIcon is skipped and the view keeps whatever it showed before.
        if (checkVisibilityRules()) {
            updateIcon();
        }
    }

    @Override
    public void setModel(IconModel model) {
        super.setModel(model);
        // Kept as a typed reference so the rule checks and updateIcon can read the model without
        // casting.
        this.iconModel = model;
    }

    @Override
    public void setView(UIIcon view) {
        super.setView(view);
        iconView = view;
    }
}
