/*
 * Turns a data part's transform string into display text. The string holds tokens separated by
 * "|", and whitespace around each bar is dropped. A LINKEDITEM(id) token looks up a component
 * through the controller's manager, and if that component is a ValueRange, its min, max or total
 * can become the value; otherwise the range passed in by the caller is used. Among tokens of the
 * same kind, the first one wins. findLinkedItem resolves such a link across a list of parts, and
 * hasLinkedItem only checks whether one is present.
 */
package unnamed;

import com.belbemex.core.controllers.components.DataFormatController;
import com.belbemex.core.controllers.containers.gridlayout.Paginator;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.models.components.dataformat.DataPart;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves the LINKEDITEM and FORMAT transforms of data parts.
 */

public abstract class TransformLinkResolver {

    /**
     * A component a LINKEDITEM token can point to; formatValue reads the current min, the current
     * max and the total from it.
     */
    public interface ValueRange {
        public void applyTo(Paginator.PageListener pagerListener);
        public int getMin();
        public int getMax();
        public int getTotal();
    }

    /**
     *
     * @param dataPart
     * @param dfController
     * @param valueRange
     * @return String that is the formatted value
     */
    public static String formatValue(DataPart dataPart, DataFormatController dfController, ValueRange valueRange) {

        // Stays null when dataPart is null or its transform string is null or empty.
        String formattedValue = null;

        if (dataPart != null) {

            // Look for our transform value to do any manipulation
            String transformString = dataPart.getTransformValue();
            if (transformString != null && !transformString.equals("")) { // 有值才查

                // For example, " LINKEDITEM(pager) | CURRENTMIN | FORMATIFNOTNULL(Page) " becomes
                // ["LINKEDITEM(pager)", "CURRENTMIN", "FORMATIFNOTNULL(Page)"].
                List<String> transformArray = Arrays.asList(transformString.trim().split("\\s*\\|\\s*")); // 以|分開

                ValueRange linkedItemValueRange = resolveLinkedItem(dfController, transformArray);

                // A resolved link replaces the caller's range.
                if (linkedItemValueRange != null) {
                    valueRange = linkedItemValueRange;
                }

                boolean hasValue = false;

                if (valueRange != null) {

                    // Each token is tested by substring against CURRENTMIN, then CURRENTMAX, then
                    // TOTAL. The earliest token that contains any of these decides the number.
                    for (String transform : transformArray) {

                        if (transform.contains("CURRENTMIN")) {
                            formattedValue = String.valueOf(valueRange.getMin());
                            hasValue = true;
                            break;
                        }

                        if (transform.contains("CURRENTMAX")) {
                            formattedValue = String.valueOf(valueRange.getMax());
                            hasValue = true;
                            break;
                        }

                        if (transform.contains("TOTAL")) {
                            formattedValue = String.valueOf(valueRange.getTotal());
                            hasValue = true;
                            break;
                        }
                    }
                }

                // If a FORMATIFNOTNULL token is present, its text replaces the number: CURRENTMIN
                // followed by FORMATIFNOTNULL(Page) yields "Page".
                if (hasValue) {

                    // A value was found: the first FORMATIFNOTNULL, if any, replaces it
                    for (String transform : transformArray) {

                        if (transform.contains("FORMATIFNOTNULL")) {

                            formattedValue = extractParenthesized(transform);
                            break;
                        }
                    }
                } else {

                    // This branch runs when there is no range or no token asks for a number.
                    // FORMATIFNULL text is tried first and FORMAT( text second; if neither token
                    // exists, the result is null.
                    boolean hasNullFormat = false;

                    // 沒有值時就是用formatIfNull得值
                    for (String transform : transformArray) {

                        if (transform.contains("FORMATIFNULL")) {

                            formattedValue = extractParenthesized(transform);
                            hasNullFormat = true;
                            break;
                        }
                    }

                    if (!hasNullFormat) {

                        // 沒有formatIfNull值就吃一般format的值
                        for (String transform : transformArray) {

                            // "FORMATIFNULL(" does not contain "FORMAT(", so this check matches
                            // plain FORMAT tokens only; "FORMAT(n/a)" yields "n/a".
                            if (transform.contains("FORMAT(")) {

                                formattedValue = extractParenthesized(transform);
                                break;
                            }
                        }
                    }
                }
            }
        }

        return formattedValue;
    }

    // Finds the first linked component referenced by a LINKEDITEM transform
    private static ValueRange resolveLinkedItem(DataFormatController dfController, List<String> transformList) {

        // Returns null unless some LINKEDITEM token resolves to a ValueRange.
        ValueRange linkedItem = null;

        for (String transform : transformList) {

            if (transform.contains("LINKEDITEM")) {

                String linkedItemId = extractParenthesized(transform);
                ComponentController componentController = null;

                Set<ComponentController> relatedController = dfController.getManager().findMatching(dfController, linkedItemId); // Gets the component's related set 所以這組合可能會有多個

                // Only the first element in the set's iteration order is checked, even when
                // several components match.
                if (!relatedController.isEmpty()) {
                    Iterator<ComponentController> iterator = relatedController.iterator();
                    if (iterator.hasNext()) {
                        componentController = iterator.next();
                    }
                }

                if (componentController != null && componentController instanceof ValueRange) {
                    linkedItem = (ValueRange) componentController;
                    break;
                } else {
                    // The failure is logged instead of thrown, and the loop goes on to any later
                    // LINKEDITEM token.
                    LogUtil.logException(TransformLinkResolver.class, new IllegalArgumentException("Linked component not found: " + linkedItemId));
                }
            }
        }

        return linkedItem;
    }

    /**
     * Returns the range from the first part whose tokens resolve; null parts and parts with empty
     * transforms are skipped.
     */
    public static ValueRange findLinkedItem(List<DataPart> dataParts, DataFormatController dfController) {
        ValueRange valueRange = null;

        for (DataPart dataPart : dataParts) {

            if (dataPart == null) {
                continue;
            }

            String transformString = dataPart.getTransformValue();
            if (transformString == null || transformString.isEmpty()) {
                continue;
            }

            List<String> transformArray = Arrays.asList(transformString.trim().split("\\s*\\|\\s*"));
            valueRange = resolveLinkedItem(dfController, transformArray);

            if (valueRange != null) {
                break;
            }
        }

        return valueRange;
    }

    // 把(.*?)的值抓出來了
    private static String extractParenthesized(String in) {
        String result = null;

        if (in != null) {
            in = in.trim();

            // Extract the transform value
            Pattern ptn = Pattern.compile("\\((.*?)\\)");
            Matcher match = ptn.matcher(in);
            result = (match.find()) ? match.group(1) : "";
        }

        return result;
    }

    /**
     * Detects a LINKEDITEM token in any part without resolving it, so this can be true even when
     * findLinkedItem returns null.
     */
    public static boolean hasLinkedItem(List<DataPart> dataParts) {

        boolean ret = false;

        if (dataParts == null || dataParts.isEmpty()) {
            return false;
        }

        for (DataPart dataPart : dataParts) {

            if (dataPart == null) {
                continue;
            }

            String transformString = dataPart.getTransformValue();
            if (transformString == null || transformString.isEmpty()) {
                continue;
            }

            List<String> transformArray = Arrays.asList(transformString.trim().split("\\s*\\|\\s*")); // 以|分開

            for (String transform : transformArray) {

                if (transform.contains("LINKEDITEM")) {
                    ret = true;
                    break;
                }
            }

            if (ret) {
                break;
            }
        }

        return ret;
    }
}
