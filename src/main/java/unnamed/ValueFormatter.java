/*
 * Turns a raw value held as text into display text using a pipe-separated list of directives, each
 * a keyword with an argument in parentheses. formatValue splits the list and chooses a path by a
 * numeric type code. Integers and decimals go through their own placeholder fillers, decimals
 * after optional rounding. Booleans, dates and JSON are first mapped through SETTRUE/SETFALSE,
 * DATEFORMAT or FORMATJSON, then through applyFormatStrings. A null value gets the FORMATIFNULL
 * text or an empty-filled FORMAT template, while non-null values prefer FORMATIFNOTNULL over
 * FORMAT, and every helper reads arguments through extractFormatArgument.
 */
package unnamed;

import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.helpers.LogUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValueFormatter {
    public static String formatValue(String value, int type, String formatString) {
        // A null formatString returns value unchanged, even when it is null.
        if(formatString != null) {
            // Spaces around each bar are dropped, e.g. "DP(2) | FORMAT({0} kg)" gives "DP(2)" and
            // "FORMAT({0} kg)".
            List<String> listFormat = Arrays.asList(formatString.trim().split("\\s*\\|\\s*"));

            if(value == null) {
                boolean supported = false;
                for(String f : listFormat) {
                    // The first FORMATIFNULL argument is used as literal text, with no placeholder
                    // filling.
                    if(f.contains("FORMATIFNULL")) {
                        value = extractFormatArgument(f);
                        supported = true;
                        break;
                    }
                }

                if(!supported) {

                    for (String f : listFormat) {
                        if (f.contains("FORMAT(")) {
                            // "DATEFORMAT(" contains "FORMAT(", so it is excluded here. Each
                            // filler gets a null value and fills placeholders with empty text,
                            // e.g. type 0 with "FORMAT(n/a {0})" gives "n/a".
                            if(!f.contains("DATEFORMAT") && !f.contains("FORMATJSON")) {
                                if (type == 0) {
                                    value = replaceIntPlaceholders(value, extractFormatArgument(f));
                                    supported = true;
                                    break;
                                } else if (type == 1) {
                                    value = replaceDoublePlaceholders(value, extractFormatArgument(f), true);
                                    supported = true;
                                    break;
                                } else if (type == 2 || type == 3 || type == 4 || type == 5 || type == 7) {
                                    value = replacePlaceholders(value, extractFormatArgument(f));
                                    supported = true;
                                    break;
                                } else {
                                    // An unknown type code stops the search with supported still
                                    // false, so the result becomes empty text below.
                                    LogUtil.error(ValueFormatter.class, "Format unknown type:" + type);
                                    break;
                                }
                            }
                        }
                    }

                    if (!supported) {
                        // With no usable directive, a null value ends as empty text rather than
                        // null.
                        value = "";
                    }
                }
            } else {
                if(type == 0) {
                    boolean supported = false;

                    for(String f : listFormat) {
                        if(f.contains("FORMATIFNOTNULL")) {
                            value = replaceIntPlaceholders(value, extractFormatArgument(f));
                            supported = true;
                            break;
                        }
                    }

                    if(!supported) {
                        // Only the first FORMAT( entry is used; with neither kind of entry the
                        // integer text is returned as given, without int normalization.
                        for(String f : listFormat) {
                            if(f.contains("FORMAT(")) {
                                value = replaceIntPlaceholders(value, extractFormatArgument(f));
                                break;
                            }
                        }
                    }
                } else if(type == 1) {
                    // Rounding runs before the template, e.g. value 1.234 with DP(2) substitutes
                    // 1.23, and the rounded text goes in as it is, e.g. 2.4 with DP(0) gives "2".
                    // applyDecimalPlaces hands back the given text itself when it rounds nothing.
                    String given = value;
                    value = applyDecimalPlaces(value, listFormat);
                    boolean normalize = value == given;

                    boolean supported = false;

                    for(String f : listFormat) {
                        if(f.contains("FORMATIFNOTNULL")) {
                            value = replaceDoublePlaceholders(value, extractFormatArgument(f), normalize);
                            supported = true;
                            break;
                        }
                    }

                    if(!supported) {
                        for(String f : listFormat) {
                            if(f.contains("FORMAT(")) {
                                value = replaceDoublePlaceholders(value, extractFormatArgument(f), normalize);
                                break;
                            }
                        }
                    }
                } else if(type == 2) {
                    // Type 2 is boolean: SETTRUE or SETFALSE replaces the value first, then any
                    // templates wrap the result.
                    value = applyFormatStrings(applyBooleanFormat(value, listFormat),listFormat);
                } else if(type == 4) {
                    value = applyFormatStrings(value,listFormat);
                } else if(type == 3) {
                    value = applyFormatStrings(applyDateFormat(value, listFormat), listFormat);
                } else if(type == 5) {
                    value = applyFormatStrings(applyJsonFormat(value, listFormat),listFormat);
                } else if(type != 7) {
                    LogUtil.error(ValueFormatter.class, "Format unknown type:" + type);
                } else {
                    value = applyFormatStrings(value,listFormat);
                }
            }
        }

        return value;
    }

    private static String applyFormatStrings(String value, List<String> listFormat) {
        // FORMATIFNOTNULL has priority
        boolean supported = false;

        // This loop does not stop at the first match: every FORMATIFNOTNULL entry applies in turn
        // to the previous result, e.g. "a" with FORMATIFNOTNULL([{0}]) then FORMATIFNOTNULL(<{0}>)
        // gives "<[a]>".
        for(String f : listFormat) {
            if(f.contains("FORMATIFNOTNULL")) {
                value = replacePlaceholders(value, extractFormatArgument(f));
                supported = true;
            }
        }

        if(!supported) {
            for(String f : listFormat) {
                if(f.contains("FORMAT(")) {
                    // All plain FORMAT entries likewise apply in list order; DATEFORMAT entries
                    // are skipped because applyDateFormat has already used them.
                    if(!f.contains("DATEFORMAT") && !f.contains("FORMATJSON")) {
                        value = replacePlaceholders(value, extractFormatArgument(f));
                    }
                }
            }
        }

        return value;
    }

    private static String applyBooleanFormat(String value, List<String> listFormat) {
        if(listFormat != null && !listFormat.isEmpty()) {
            Boolean b = null;
            try {
                // parseBoolean gives true only for "true" in any letter case, so any other text
                // takes the SETFALSE path; with no matching entry the value is kept.
                b = Boolean.parseBoolean(value);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if(b != null) {
                if (b) {
                    for (String f : listFormat) {
                        if (f.contains("SETTRUE")) {
                            value = extractFormatArgument(f);
                            break;
                        }
                    }
                } else {
                    for (String f : listFormat) {
                        if (f.contains("SETFALSE")) {
                            value = extractFormatArgument(f);
                            break;
                        }
                    }
                }
            }
        }

        return value;
    }

    private static String applyJsonFormat(String value, List<String> listFormat) {
        if(value != null && listFormat != null && !listFormat.isEmpty()) {
            for(String f : listFormat) {
                if(f.contains("FORMATJSON")) {
                    String format = extractFormatArgument(f);
                    HashMap<String,String> usedKeyValues = JsonUtils.fromJsonMap(value);

                    // When the value parses to a null or empty map, the value is kept as it was.
                    if(usedKeyValues != null && !usedKeyValues.isEmpty()) {
                        Pattern mPattern = Pattern.compile("\\{([^}]*)\\}");

                        Matcher matcher = mPattern.matcher(format);

                        // The matcher scans the original template while format is rewritten, so
                        // each {key} becomes its map value or empty text, e.g. {"a":"1"} with
                        // FORMATJSON({a}-{b}) gives "1-"; a template without braces leaves the
                        // JSON text in place.
                        while(matcher.find()) {
                            String k = matcher.group(1);

                            String v = usedKeyValues.get(k);
                            v = v == null ? "" : v;
                            format = format.replace("{"+k+"}",v);
                            value = format;
                        }
                    }
                }
            }
        }

        return value;
    }

    private static String applyDateFormat(String value, List<String> listFormat) {
        if(listFormat != null && !listFormat.isEmpty() && value != null) {
            for(String f : listFormat) {
                if(f.contains("DATEFORMAT")) {
                    String format = extractFormatArgument(f);
                    format = format.replaceAll("Y", "y");
                    // turn WW into EEEE
                    format = format.replaceAll("WW", "EEEE");
                    // This runs after the WW step has used up paired letters, e.g. "dd/MM/YYYY W"
                    // ends as "dd/MM/yyyy EEE".
                    format = format.replaceAll("W", "EEE");

                    // Each DATEFORMAT entry reformats the current value in turn.
                    value = DateUtils.reformatDate(value, format);
                }
            }
        }

        return value;
    }

    private static double roundToDecimals(double d, int c) {
        if (c < 0) throw new IllegalArgumentException();

        // Scales by 10^c, rounds to a whole number and scales back, e.g. 2.5678 with c 2: 256.78
        // rounds to 257, giving 2.57; a negative c throws, which applyDecimalPlaces catches.
        long temp = (long)Math.pow(10.0, (double)c);
        return (double)Math.round(d * (double)temp) / (double)temp;
    }

    private static double floorToDecimals(double d, int c) {
        if (c < 0) throw new IllegalArgumentException();

        long temp = (long)Math.pow(10.0, (double)c);
        // Rounds toward negative infinity, e.g. 2.5678 with c 2 gives 2.56 and -2.5611 gives
        // -2.57.
        return (double)Math.floor(d * (double)temp) / (double)temp;
    }

    private static double ceilToDecimals(double d, int c) {
        if (c < 0) throw new IllegalArgumentException();

        long temp = (long)Math.pow(10.0, (double)c);
        // Rounds toward positive infinity, e.g. 2.5611 with c 2 gives 2.57.
        return (double)Math.ceil(d * (double)temp) / (double)temp;
    }

    private static String applyDecimalPlaces(String value, List<String> listFormat) {
        try {
            // Null or non-numeric text throws here and falls to the catch, which returns the same
            // string object; formatValue relies on that to see that nothing was rounded.
            double d = Double.parseDouble(value);

            if(listFormat != null && !listFormat.isEmpty()) {
                for(String f : listFormat) {
                    int dp = -1;
                    // "DPU(" and "DPD(" do not contain "DP(", so each keyword reaches its own
                    // branch.
                    if(f.contains("DP(")) {
                        dp = Integer.parseInt(extractFormatArgument(f));
                        d = roundToDecimals(d, dp);
                    } else if(f.contains("DPU")) {
                        dp = Integer.parseInt(extractFormatArgument(f));
                        d = ceilToDecimals(d, dp);
                    } else if(f.contains("DPD")) {
                        dp = Integer.parseInt(extractFormatArgument(f));
                        d = floorToDecimals(d, dp);
                    }

                    // dp stays -1 for entries of other kinds, so only the first rounding entry is
                    // applied.
                    if(dp >= 0) {
                        StringBuilder pattern = new StringBuilder();
                        pattern.append("#");

                        if(dp > 0) {
                            pattern.append(".");
                        }

                        for(int i = 0; i < dp; i++) {
                            pattern.append("#");
                        }

                        // The pattern is "#", then "." and dp "#" signs, e.g. "#.##" for 2. It
                        // drops trailing zeros and a zero integer part, so 2.50 gives "2.5" and
                        // 0.456 gives ".46"; the separator follows the default locale.
                        DecimalFormat df = new DecimalFormat(pattern.toString());

                        value = df.format(d);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            // not a number or bad precision: leave the value as it is
        }

        return value;
    }


    private static String extractFormatArgument(String format) {
        if(format != null) {
            format = format.trim();

            int e = format.indexOf("(");

            // Takes the text between the first "(" and a final ")", e.g. "FORMAT(({0}))" gives
            // "({0})"; an entry without both is returned trimmed but whole.
            if(e != -1 && format.endsWith(")")) {
                format = format.substring(e+1, format.length()-1);
            }
        }

        return format;
    }

    private static String replacePlaceholders(String value, String format) {

        // Every {n} placeholder, whatever n is, gets the same value; quoteReplacement keeps any $
        // and \ in the value literal.
        return format.replaceAll("\\{\\d+\\}", Matcher.quoteReplacement(value == null ? "" : value));
    }

    private static String replaceIntPlaceholders(String value, String format) {
        if(value == null) {
            value = "";
        } else {
            try {
                // Parsing and printing back normalizes the text, e.g. "007" gives "7"; text that
                // is not an int, such as "3.5", prints a stack trace and is used unchanged.
                int i = Integer.parseInt(value);

                value = String.valueOf(Integer.valueOf(i));
            } catch (Exception _ex) {
                _ex.printStackTrace();
            }
        }

        // Spaces around each placeholder go with it, e.g. "Age: {0} yrs" with 7 gives "Age:7yrs".
        return format.replaceAll(" *\\{\\d+\\} *", Matcher.quoteReplacement(value));
    }

    private static String replaceDoublePlaceholders(String value, String format, boolean normalize) {
        if(value == null) {
            value = "";
        } else if(normalize) {
            try {
                double d = Double.parseDouble(value);

                // This normalizes to Java's double text, e.g. "1.50" becomes "1.5" and "2" becomes
                // "2.0", written out in full, so 12345678 stays "12345678" and not "1.2345678E7".
                value = BigDecimal.valueOf(d).toPlainString();
            } catch (Exception _ex) {
                _ex.printStackTrace();
            }
        }

        // As with integers, spaces around placeholders are removed, e.g. "{0} kg" with "1.5" gives
        // "1.5kg".
        return format.replaceAll(" *\\{\\d+\\} *", Matcher.quoteReplacement(value));
    }
}
