/*
 * Holds static colour helpers and lenient string parsers for booleans, colours, doubles, floats
 * and ints. On a null or malformed string each parser falls back to a fixed value, a caller
 * default or null instead of throwing. Callers pick the variant by how they need failure reported.
 */
package com.belbemex.core.helpers;

import android.graphics.Color;

import java.util.Locale;

public final class ValueParser  {
    private ValueParser() { }


    /**
     * @param rgb the RGB value to be darkened
     * @return the RGB converted from the HSV value where the value component has been reduced to 80%
     */
    public static int darken(int rgb) {
        // Get hue/saturation/value from RGB
        float[] hsv = new float[3]; // 0 = hue, 1 = saturation, 2 = value
        // Example: a value component of 1.0 becomes 0.8 while hue and saturation are kept;
        // HSVToColor returns an opaque colour, so the input alpha is not carried over.
        Color.colorToHSV(rgb, hsv);

        // Darken the colour by reducing the value
        hsv[2] *= .8f;

        // convert back to RGB
        return Color.HSVToColor(hsv);
    }

    /**
     * Generates new color with same rgb as given, and new opacity
     *
     * @param color original color
     * @param opacityPercent new opacity factor in [0,1] range
     * @return generated color
     */
    public static int withAlpha(int color, float opacityPercent) {
        int alpha = Color.alpha(color);
        // Scales the existing alpha rather than replacing it, e.g. alpha 200 with 0.5 gives 100;
        // the product is rounded to the nearest int.
        int alphaNew = Math.round(alpha * opacityPercent);

        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return Color.argb(alphaNew, r, g, b);
    }

    // Primitive Value Parsers


    public static boolean parseBoolean(String propertyValueToParse) {
        // Case-insensitive match on true/false, t/f, 1/0 and yes/no using the default locale; an
        // empty or unrecognised string gives false, the same as an explicit false.
        if (propertyValueToParse == null || propertyValueToParse.equals("")) {
            return false;
        }

        if (propertyValueToParse.toLowerCase(Locale.getDefault()).equals("true")) {
            return true;
        } else if (propertyValueToParse.toLowerCase(Locale.getDefault()).equals("false")) {
            return false;
        } else if (propertyValueToParse.toLowerCase(Locale.getDefault()).equals("t")) {
            return true;
        } else if (propertyValueToParse.toLowerCase(Locale.getDefault()).equals("f")) {
            return false;
        } else if (propertyValueToParse.toLowerCase(Locale.getDefault()).equals("0")) {
            return false;
        } else if (propertyValueToParse.toLowerCase(Locale.getDefault()).equals("1")) {
            return true;
        } else if (propertyValueToParse.toLowerCase(Locale.getDefault()).equals("no")) {
            return false;
        } else if (propertyValueToParse.toLowerCase(Locale.getDefault()).equals("yes")) {
            return true;
        }
        return false;
    }

    public static Boolean parseBooleanOrNull(String propertyValueToParse) {
        if (propertyValueToParse == null) {
            return null;
        }
        // Accepts true/false, t/f and 1/0 but not yes/no; anything else, including an empty
        // string, yields null so the caller can tell the value was not set.
        if (propertyValueToParse.toLowerCase(Locale.getDefault()).equals("true")) {
            return true;
        } else if (propertyValueToParse.toLowerCase(Locale.getDefault()).equals("false")) {
            return false;
        } else if (propertyValueToParse.toLowerCase(Locale.getDefault()).equals("0")) {
            return false;
        } else if (propertyValueToParse.toLowerCase(Locale.getDefault()).equals("1")) {
            return true;
        } else if (propertyValueToParse.toLowerCase(Locale.getDefault()).equals("f")) {
            return false;
        } else if (propertyValueToParse.toLowerCase(Locale.getDefault()).equals("t")) {
            return true;
        }
        return null;
    }

    public static int parseColor(String hexCode) {
        if (hexCode != null) {
            hexCode = hexCode.trim();
            // A missing # is added, e.g. "FF0000" becomes "#FF0000"; a colour name such as red
            // becomes #red, which Color.parseColor rejects.
            if (!hexCode.isEmpty()) {
                if (hexCode.charAt(0) != '#') {
                    hexCode = "#" + hexCode;
                }
                try {
                    return Color.parseColor(hexCode);
                } catch (Exception e) {
                    LogUtil.logException(ValueParser.class, e);
                }
            }
        }
        // Null, blank or rejected input yields Color.TRANSPARENT, which is 0; a rejection is
        // logged.
        return Color.TRANSPARENT;
    }

    public static Integer parseColorOrNull(String hexCode) {
        if (hexCode != null) {
            hexCode = hexCode.trim();
            if (!hexCode.isEmpty()) {
                if (hexCode.charAt(0) != '#') {
                    hexCode = "#" + hexCode;
                }
                try {
                    return Color.parseColor(hexCode);
                } catch (Exception e) {
                    LogUtil.logException(ValueParser.class, e);
                }
            }
        }
        // Same steps as parseColor, but any failure yields null instead of a colour.
        return null;
    }

    public static double parseDoubleOrDefault(String propertyValueToParse, double defaultValue) {
        Double value = parseDoubleOrNull(propertyValueToParse);
        if (value != null) {
            // A parsed "NaN" or "Infinity" is returned as is rather than replaced by the default.
            return value;
        }
        return defaultValue;
    }

    public static Double parseDoubleOrNull(String propertyValueToParse) {
        if (propertyValueToParse != null) {
            try {
                return Double.parseDouble(propertyValueToParse);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public static double parseDouble(String propertyValueToParse) {
        if (propertyValueToParse != null) {
            try {
                return Double.parseDouble(propertyValueToParse);
            } catch (NumberFormatException e) {
                // Failure is signalled by NaN, which an input of "NaN" also produces, so test the
                // result with Double.isNaN.
                return Double.NaN;
            }
        }
        return Double.NaN;
    }

    public static float parseFloatOrDefault(String propertyValueToParse, float defaultValue) {
        Float f = parseFloatOrNull(propertyValueToParse);
        if (f != null) {
            return f;
        }
        return defaultValue;
    }

    public static Float parseFloatOrNull(String propertyValueToParse) {
        if (propertyValueToParse != null) {
            try {
                return Float.parseFloat(propertyValueToParse);
            } catch (NumberFormatException e) {
                // Unlike the double and int parsers, a malformed float is logged as an error.
                LogUtil.error(ValueParser.class, "Number in incorrect format passed: " + propertyValueToParse);
                return null;
            }
        }
        return null;
    }

    public static int parseInt(String propertyValueToParse) {
        if (propertyValueToParse != null) {
            try {
                return Integer.parseInt(propertyValueToParse);
            } catch (NumberFormatException e) {
                // Failure gives 0, which cannot be told apart from a parsed "0".
                return 0;
            }
        }
        return 0;
    }

    public static int parseIntOrDefault(String propertyValueToParse, int defaultValue) {
        Integer i = parseIntOrNull(propertyValueToParse);
        if (i != null) {
            return i;
        }
        return defaultValue;
    }

    public static Integer parseIntOrNull(String propertyValueToParse) {
        if (propertyValueToParse != null) {
            try {
                return Integer.parseInt(propertyValueToParse);
            } catch (NumberFormatException e) {
                // Values outside int range, e.g. "3000000000", also throw NumberFormatException
                // and give null.
                return null;
            }
        }
        return null;
    }


}
