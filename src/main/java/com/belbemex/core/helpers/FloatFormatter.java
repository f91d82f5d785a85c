/*
 * Formats a Float with as many decimal places as a given increment has. It swaps a shared static
 * DecimalFormat before each call and resets it to two places afterwards.
 */
package com.belbemex.core.helpers;

import java.text.DecimalFormat;

public class FloatFormatter {

    /**
     * Shared by every call; formatFloat replaces it and then resets it.
     */
    private static DecimalFormat formatter;


    private static void setDecimalPlaces(int decimalPlaces) {
        // The patterns use only #, so trailing zeros are dropped: 2.50 with two places prints 2.5.
        // Counts outside 0 to 10 fall back to two places.
        switch (decimalPlaces) {
            case 0:
                formatter = new DecimalFormat("#####");
                break;
            case 1:
                formatter = new DecimalFormat("#####.#");
                break;
            case 2:
                formatter = new DecimalFormat("#####.##");
                break;
            case 3:
                formatter = new DecimalFormat("#####.###");
                break;
            case 4:
                formatter = new DecimalFormat("#####.####");
                break;
            case 5:
                formatter = new DecimalFormat("#####.#####");
                break;
            case 6:
                formatter = new DecimalFormat("#####.######");
                break;
            case 7:
                formatter = new DecimalFormat("#####.#######");
                break;
            case 8:
                formatter = new DecimalFormat("#####.########");
                break;
            case 9:
                formatter = new DecimalFormat("#####.#########");
                break;
            case 10:
                formatter = new DecimalFormat("#####.##########");
                break;
            default:
                formatter = new DecimalFormat("#####.##");
        }
    }


    public static void updateFormatter(Float increment) {
        if (increment != null) {
            // check if whole number
            if (increment == Math.floor(increment) && !Double.isInfinite(increment)) {
                setDecimalPlaces(0);
            } else {
                // Counts the digits after the dot in the Float's string form, e.g. 0.25 splits
                // into 0 and 25 and gives two places.
                String[] incrementString = increment.toString().split("\\.");
                setDecimalPlaces(incrementString[1].length());
            }
        } else {
            resetFormatter();
        }
    }

    public static void resetFormatter() {
        formatter = null;
        formatter = new DecimalFormat("#####.##");
    }

    public static String formatFloat(Float value, Float increment) {
        if (value != null) {

            if (increment != null) {
                updateFormatter(increment);
            } else {
                updateFormatter(null);
            }

            String formattedValue = formatter.format(value);
            // Resetting after each call leaves two places as the state seen by the next caller.
            resetFormatter(); // reset formatter
            return formattedValue;
        } else {
            return null;
        }
    }
}
