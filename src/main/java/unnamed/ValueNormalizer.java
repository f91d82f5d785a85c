/*
 * Static helpers that reduce a string to a short form: a parsed integer or double to its sign and
 * first digit, and a parsed boolean to "t" or "f". Input that does not parse comes back unchanged.
 */
package unnamed;

import com.belbemex.core.helpers.ValueParser;

public class ValueNormalizer
{
    public static String normalizeInteger(String val)
    {
        Integer num = ValueParser.parseIntOrNull(val);
        if (num != null)
        {
            boolean negative = num < 0;
            // For example, "-345" gives "-3", and "0" stays "0" with no sign.
            val = "" + String.valueOf(Math.abs(num)).charAt(0);
            if (negative && !val.equals("0"))
            {
                val = "-" + val;
            }
        }
        return val;
    }

    public static String normalizeDouble(String val)
    {
        Double num = ValueParser.parseDoubleOrNull(val);
        if (num != null)
        {
            boolean negative = num < 0.0;
            // Works on the text of the absolute value, so 12.5 gives "1" and -0.4 gives "0"
            // without a sign.
            val = "" + String.valueOf(Math.abs(num)).charAt(0);
            if (negative && !val.equals("0"))
            {
                val = "-" + val;
            }
        }
        return val;
    }

    public static String normalizeBoolean(String val)
    {
        if (val != null)
        {
            Boolean flag = ValueParser.parseBooleanOrNull(val);
            if (flag != null)
            {
                val = flag ? "t" : "f";
            }
        }
        return val;
    }

}
