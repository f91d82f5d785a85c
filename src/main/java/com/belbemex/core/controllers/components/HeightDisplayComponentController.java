/*
 * Shows a height converted between units through the shared formatQuantity helper. convertValue
 * picks the direction from the model's conversion type. Type 0 turns centimetres into feet and
 * inches, type 1 turns inches into metres, and any other type turns inches into centimetres. Input
 * that cannot be parsed yields null, which the label base class shows as #INVALID.
 */
package com.belbemex.core.controllers.components;

import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.models.components.HeightDisplayComponentModel;
import com.belbemex.core.views.components.UIHeightDisplayComponent;

public class HeightDisplayComponentController extends LabelComponentController<HeightDisplayComponentModel, UIHeightDisplayComponent> {

    /**
     * Convert value from inches to metric, shown in centimetres or metres
     *
     * @param useCentimeters true => centimetres, false => metres
     * @return null if value is invalid
     */
     static public String toMetric(String heightValue, boolean useCentimeters) {
        try {
            Double value = ValueParser.parseDoubleOrNull(heightValue);
            if (value == null) {
                return null;
            }
            // Converts inches to centimetres. With a single unit, formatQuantity keeps two
            // decimals unless the value is whole. So "70" becomes 177.8, shown as "177.80cm", or
            // "1.78m" when metres are used.
            value *= 2.54;
            if (useCentimeters) {
                return formatQuantity(value,new String[]{"cm"}, new long[]{});
            } else {
                value /= 100.0; //use meters
                return formatQuantity(value, new String[]{"m"}, new long[]{});
            }
        } catch (Exception e) {
            LogUtil.warn(DurationComponentController.class, "getComponentValue: this is not numeric or integer: "+heightValue);
        }
        return null;
    }

    /**
     * Convert value from centimetres to feet and inches
     *
     * @return null if value is invalid
     */
    static public String toImperial(String heightValue) {
        try {
            Double value = ValueParser.parseDoubleOrNull(heightValue);
            if (value == null) {
                return null;
            }
            // Converts centimetres to inches and splits them into 12-inch feet. For example, "180"
            // is about 70.87 inches, which gives "5ft 10.87in"; an exact number of feet gives feet
            // only.
            value /= 2.54;
            String imperial = formatQuantity(value,new String[]{"in", "ft"}, new long[]{12});
            // A zero height formats as "0in", which is turned into an empty string here.
            if (imperial.equals("0in")) {
                imperial=imperial.replace("0in", "").trim();
            }
            return imperial;
        } catch (Exception e) {
            LogUtil.warn(DurationComponentController.class, "getComponentValue: this is not numeric or integer: "+heightValue);
        }
        return null;
    }

    @Override
    public String convertValue(String rawValue) {
        // Mode 1 passes false and gives metres; every other non-zero mode gives centimetres.
        int mode = getModel().getConversionType();
        if (mode == 0) {
            return toImperial(rawValue);
        } else {
            return toMetric(rawValue,mode != 1);
        }
    }

}
