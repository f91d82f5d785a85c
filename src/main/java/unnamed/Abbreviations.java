/*
 * Two static string converters. toInitials reduces a name to first letters separated by single
 * spaces, and toBooleanCode maps any marker that ValueParser reads as a boolean to "t" or "f".
 */
package unnamed;

import com.belbemex.core.helpers.ValueParser;

public class Abbreviations
{
    public static String toInitials(String fullName)
    {
        String initial = fullName;
        if (initial != null && !initial.equals(""))
        {
            // Null and empty input are returned unchanged. For example, "  Ada  Lovelace" splits
            // into "", "Ada" and "Lovelace", and the empty leading token is skipped, giving "A L".
            String[] split = initial.split("\\s+");
            StringBuilder initialBuilder = new StringBuilder();
            String spacer = "";
            for (String nameElement : split)
            {
                if (nameElement != null && !nameElement.equals(""))
                {
                    initialBuilder.append(spacer);
                    initialBuilder.append(nameElement.charAt(0));
                    spacer = " ";
                }
            }
            initial = initialBuilder.toString();
        }
        return initial;
    }

    public static String toBooleanCode(String booleanMarker)
    {
        String value = booleanMarker;
        if (value != null)
        {
            // Markers that the parser cannot read as a boolean come back unchanged.
            Boolean booleanValue = ValueParser.parseBooleanOrNull(value);
            if (booleanValue != null)
            {
                value = booleanValue ? "t" : "f";
            }
        }
        return value;
    }
}
