package unnamed;

import java.util.Locale;

/**
 * The case options of a data format part: 1 capitalises each word, 2 upper case, 3 lower case, 4 sentence
 * case, 5 capitalises the first letter only. Null and empty values pass through unchanged.
 */
public class TextCaseConverter
{
    public static String prefixCapital(String value, int dataType)
    {
        if (value == null || value.isEmpty())
        {
            return value;
        }
        StringBuilder result = new StringBuilder(value.length());
        boolean wordStart = true;
        for (char c : value.toLowerCase(Locale.getDefault()).toCharArray())
        {
            result.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return result.toString();
    }

    public static String prefixUpper(String value, int dataType)
    {
        return value == null ? null : value.toUpperCase(Locale.getDefault());
    }

    public static String prefixLower(String value, int dataType)
    {
        return value == null ? null : value.toLowerCase(Locale.getDefault());
    }

    public static String clearPrefix(String value, int dataType)
    {
        return firstLetter(prefixLower(value, dataType), dataType);
    }

    public static String firstLetter(String value, int dataType)
    {
        if (value == null || value.isEmpty())
        {
            return value;
        }
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }
}
