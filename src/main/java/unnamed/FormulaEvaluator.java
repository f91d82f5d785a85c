/*
 * Substitutes variable values into a formula, then parses and computes it in one pass with a
 * recursive descent Parser. Each precedence level is one method: parseExpression handles + and -,
 * parseTerm * and /, parseFactor ^, and parseUnary handles signs, parentheses and numbers, each
 * calling the next tighter level. All of them share the cursor pos and leave it just past what
 * they read. expectEnd then rejects any leftover text. Arithmetic is done in double.
 */
package unnamed;

import com.belbemex.core.models.calculation.CalculationVariable;

import java.math.BigDecimal;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Works out the arithmetic formulas of hub calculations: numbers, + - * / ^, unary minus and
 * parentheses. Variables are replaced by their values (matched by name as whole words) first.
 */
public final class FormulaEvaluator {
    private FormulaEvaluator() {
    }

    /**
     * The formula with each variable's name replaced by its value, worked out. values is null
     * for a formula without variables.
     */
    public static String evaluate(String formula, Map<CalculationVariable, String> values) {
        String expression = formula;
        if (values != null) {
            for (Map.Entry<CalculationVariable, String> entry : values.entrySet()) {
                String name = entry.getKey().getName() != null ? entry.getKey().getName() : entry.getKey().getProperty();
                // The \b boundaries keep a name from matching inside a longer word: with x = 3,
                // "x+max" becomes "3+max". quoteReplacement makes any $ or \ in a value literal.
                expression = expression.replaceAll("\\b" + Pattern.quote(name) + "\\b", Matcher.quoteReplacement(entry.getValue()));
            }
        }
        return calculateToString(expression);
    }

    /**
     * The value of the expression as plain text without trailing zeros ("2*1.5" gives "3").
     * Throws IllegalArgumentException for an expression that is not arithmetic.
     */
    public static String calculateToString(String expression) {
        Parser parser = new Parser(expression);
        double value = parser.parseExpression();
        parser.expectEnd();
        // In double, division by zero yields Infinity (1/0) or NaN (0/0), so it surfaces here as
        // an ArithmeticException.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            throw new ArithmeticException("no finite result: " + expression);
        }
        // valueOf goes through the double's shortest text, so 0.1+0.2 gives "0.30000000000000004".
        // toPlainString writes 1000 rather than 1E+3.
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private static final class Parser {
        private final String text;
        private int pos;

        Parser(String text) {
            this.text = text;
        }

        private void skipSpaces() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        /**
         * Skips spaces first, so whitespace is allowed around every token.
         */
        private boolean take(char c) {
            skipSpaces();
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        void expectEnd() {
            skipSpaces();
            // For "2 3", parsing stops before the 3, which is reported here.
            if (pos != text.length()) {
                throw new IllegalArgumentException("unexpected '" + text.charAt(pos) + "' in " + text);
            }
        }

        double parseExpression() {
            double value = parseTerm();
            // Looping keeps + and - left-associative: "8-3-2" is (8-3)-2 = 3.
            while (true) {
                if (take('+')) {
                    value += parseTerm();
                } else if (take('-')) {
                    value -= parseTerm();
                } else {
                    return value;
                }
            }
        }

        private double parseTerm() {
            double value = parseFactor();
            while (true) {
                if (take('*')) {
                    value *= parseFactor();
                } else if (take('/')) {
                    value /= parseFactor();
                } else {
                    return value;
                }
            }
        }

        private double parseFactor() {
            double base = parseUnary();
            // Recursing makes ^ right-associative, so "2^3^2" is 2^9 = 512. The base comes from
            // parseUnary, so a sign binds tighter than ^: "-2^2" gives 4.
            if (take('^')) {
                return Math.pow(base, parseFactor());
            }
            return base;
        }

        private double parseUnary() {
            if (take('-')) {
                return -parseUnary();
            }
            if (take('+')) {
                return parseUnary();
            }
            if (take('(')) {
                double value = parseExpression();
                if (!take(')')) {
                    throw new IllegalArgumentException("missing ')' in " + text);
                }
                return value;
            }
            skipSpaces();
            int start = pos;
            // Only digits and dots are read. "1e3" stops at the e, and "1.2.3" reaches
            // parseDouble, whose NumberFormatException is an IllegalArgumentException.
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            // No number was found here, as in "2+" or an empty formula.
            if (start == pos) {
                throw new IllegalArgumentException("number expected at " + start + " in " + text);
            }
            return Double.parseDouble(text.substring(start, pos));
        }
    }
}
