package com.belbemex.core.controllers.components;

import android.os.Bundle;
import android.text.Html;

import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.ui.PopupHelper;
import com.belbemex.core.models.components.LabelModel;
import com.belbemex.core.views.text.UIBaseTextBox;

import java.util.Locale;

import unnamed.DataComponentView;

/**
 * Base class for controllers producing different kinds of labels
 * @param <M> Model which contains label data
 * @param <V> View used for displaying data
 */
public abstract class LabelComponentController< M extends LabelModel, V extends UIBaseTextBox>
        extends DataComponentView<M, V> {

    /**
     * Converts provided value and units to text
     * @param units goes from small to big
     * @param unitMax max numbers of smaller units for one big unit
     */
    static String formatQuantity(double value, String[] units,long[] unitMax) {
        // Splits the magnitude into units from smallest to biggest, and the sign is added back at
        // the end. Examples: 70 with {"in","ft"} and {12} gives "5ft 10in", and 177.8 with {"cm"}
        // and {} gives "177.80cm".
        double val = Math.abs(value);
        if (unitMax.length != units.length-1) {
            throw new IllegalArgumentException("unitMax.length must be equals to units.length-1");
        }
        StringBuilder sb = new StringBuilder();
        double[] components = new double[units.length];
        for (int a=0; a<units.length; a++) {
            // b is the amount already held by smaller units, counted in the smallest unit. As a
            // long, it drops the fraction of the smallest unit.
            long b = 0;
            for (int q=a-1; q>-1; q--) {
                b += components[q];
                if (q > 0) {
                    b *= unitMax[q-1];
                }
            }

            double value_a = val-b;
            if (a > 0) {
                for (int k = 0; k < a; k++) {
                    value_a /= unitMax[k];
                }
            }
            if (a < unitMax.length) {
                value_a = value_a % unitMax[a];
            }
            // Only the smallest unit keeps its fraction; the bigger ones are rounded.
            if (a == 0) {
                components[a] = value_a;
            } else {
                components[a] = Math.round(value_a);
            }
        }
        if (unitMax.length > 0) {
            //if smallest unit is rounded up to a whole bigger unit, carry the rounding to bigger units too
            if ((Math.round(components[0]*100.0)/100.0) == unitMax[0]) {
                // For example, 71.999in rounds to 12in, which becomes 0in plus one more foot,
                // giving "6ft".
                components[0] = unitMax[0];
                for (int a = 0; a < unitMax.length; a++) {
                    if (components[a] == unitMax[a]) {
                        if (a + 1 < units.length) {
                            components[a] = 0;
                            components[a + 1] += 1;
                        }
                    }
                }
            }
        }
        // The smallest unit counts as non-zero only if it is still non-zero at two decimals.
        int firstNonZeroIndex = -1;

        for(int i = 0; i < components.length; i++) {
            if (i == 0 && Math.round(components[0]*100.0) > 0) {
                firstNonZeroIndex = i;
                break;
            } else if (i > 0 && components[i] > 0) {
                firstNonZeroIndex = i;
                break;
            }
        }

        // Once a bigger unit is printed, zero units below it are printed too, down to the second
        // smallest.
        boolean showZero = false;
        for(int a = components.length-1; a > 0; a--) {
            double v = components[a];
            if (a >= firstNonZeroIndex) {
                if (v > 0 || showZero) {
                    sb.append(Math.round(v)).append(units[a]).append(" ");
                    showZero = true;
                }
            } else {
                break;
            }
        }

        // The smallest unit is shown only when it is the first non-zero unit or everything is
        // zero, so 72in gives "6ft" and 0 gives "0in".
        if (firstNonZeroIndex <= 0) {
            double v = components[0];
            // Whole values print without decimals. Others use two decimals with a dot separator
            // under Locale.UK.
            if (Math.round(v*100) == Math.round(v)*100) {
                sb.append(Math.round(v));
            } else {
                sb.append(String.format(Locale.UK,"%.2f",v));
            }
            sb.append(units[0]);
        }

        if (value < 0) {
            sb.insert(0, "-");
        }
        return sb.toString().trim();
    }

    /**
     * Format value according to presentation settings
     * @return null if the value can't be converted
     */
    public abstract String convertValue(String rawValue);


    @Override
    /**
     * Get the converted value, falling back to the model's text value when no value is available
     */
    public String getDisplayValue() {
        String rawValue = getRawValue();
        // Returns null when neither the component nor the model holds a value, and "#INVALID" when
        // convertValue rejects the value.
        if (rawValue == null || rawValue.isEmpty()) {
            return null;
        }

        String value = convertValue(rawValue);
        if (value == null) {
            //invalid value
            LogUtil.warn(LabelComponentController.class, "getComponentValue: invalidate value found:" + rawValue);
            return "#INVALID";
        }
        return value;
    }

    private String getRawValue() {
        String rawValue = super.getDisplayValue();
        //if this fails get default value from model
        if (rawValue == null || rawValue.isEmpty()) {
            rawValue = getModel().getTextValue();
        }
        return rawValue;
    }

    /**
     * Convert string to a rounded number
     *
     * @return null if the string is not numeric
     */
    static Long parseNumber(String number) {
        // Rounds half up. A null argument throws NullPointerException, which is not caught here.
        try {
            return Math.round(Double.parseDouble(number));
        } catch (NumberFormatException e) {
            LogUtil.warn(DurationComponentController.class, "Can't convert value " + number + " to numeric");
            return null;
        }
    }

    @Override
    protected void onRender(Bundle state, boolean readOnly) {
        super.onRender(state, readOnly);
        LabelModel model = (LabelModel) getModel();
        V view = (V) getView();
        LabelController.applyLabelStyle(model, view, getPopupBase());
        String value = getDisplayValue();
        // The invalid marker is shown red and underlined. Tapping it shows the raw value, unless
        // the raw value is itself the marker.
        if ("#INVALID".equals(value)) {
            view.setTextValue(Html.fromHtml(String.format(Locale.UK, "<font color='red'><u>%s</u></font>", value)));
            String rawValue = getRawValue();
            if ("#INVALID".equalsIgnoreCase(rawValue)) {
                view.setOnClickListener(null);
            } else {
                view.setOnClickListener((v) -> PopupHelper.showText(v, rawValue));
            }
        }  else {
            view.setTextValue(value);
            // Clears any listener left by an earlier invalid render.
            view.setOnClickListener(null);
        }
    }
}
