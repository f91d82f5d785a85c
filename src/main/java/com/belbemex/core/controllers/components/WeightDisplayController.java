/*
 * Converts a numeric weight string into a labelled display string, choosing imperial or metric
 * from the model's conversion type. Both paths parse the number, scale it by 0.03527396195 and
 * pass the result with unit names to formatQuantity; unparseable input or an exception gives null.
 */
package com.belbemex.core.controllers.components;

import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.models.components.WeightDisplayComponentModel;
import com.belbemex.core.views.components.UIWeightDisplayComponent;

import java.text.DecimalFormat;

public class WeightDisplayController extends LabelComponentController<WeightDisplayComponentModel, UIWeightDisplayComponent> {
    /**
     * The pattern shows at most two decimals and drops trailing zeros, so 2.5 prints as "2.5" and
     * 3.0 as "3".
     */
    public static final DecimalFormat decimalFormat = new DecimalFormat("0.##");
    public static String formatMetricWeight(String value) {
        try {
            Double weight = ValueParser.parseDoubleOrNull(value);
            if (weight == null) {
                return null;
            }

            Double ozWeight = weight / 0.03527396195;
            // Example: 100 divided by 0.03527396195 is about 2834.95, which is at least 1000, so
            // about 2.83 is passed with "kg"; 10 gives about 283.5 with "g". Negative values are
            // checked against -1000 the same way.
            if (ozWeight >= 1000d || ozWeight <= -1000d) {
                return formatQuantity(ozWeight / 1000, new String[]{"kg"}, new long[0]);
            } else {
                return formatQuantity(ozWeight, new String[]{"g"}, new long[0]);
            }
        } catch (Exception ex) {
            LogUtil.warn(DurationComponentController.class, "getComponentValue: this is not numeric or integer: " + value);
            return null;
        }
    }
    public static String formatImperialWeight(String value) {
        try {
            Double gram = ValueParser.parseDoubleOrNull(value);
            if(gram == null){
                return null;
            }

            // Example: 1000 becomes about 35.27; the units pair with the factors 16 ounces per
            // pound and 14 pounds per stone.
            Double weight = gram * 0.03527396195;
            return formatQuantity(weight, new String[]{"oz", "lbs", "st"}, new long[]{16, 14});
        } catch (Exception ex) {
            LogUtil.warn(DurationComponentController.class,
                    "getComponentValue: this is not numeric or integer: " + value);
            return null;
        }
    }

    @Override
    public String convertValue(String value) {
        // Conversion type 0 selects imperial; every other value selects metric.
        if (getModel().getConversionType() == 0) {
            return formatImperialWeight(value);
        } else {
            return formatMetricWeight(value);
        }
    }
}
