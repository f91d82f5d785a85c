package unnamed;

import com.belbemex.core.models.base.DataValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Data value paths: "items[2].amount" is the value "amount" of the third occurrence of the
 * repeating container "items"; "[*]" (or "[ALL]") stands for every occurrence.
 */
public final class PathUtil {
    private PathUtil() {
    }

    /**
     * The path up to its last occurrence index: "a[1].b[2].c" gives "a[1].b[2]"; a path without
     * an index gives "".
     */
    public static String getRepeatingPrefix(String path) {
        if (path == null) {
            return "";
        }
        int end = path.lastIndexOf(']');
        return end < 0 ? "" : path.substring(0, end + 1);
    }

    /**
     * A path inside a repeating container, made relative to the occurrence: "items[*].amount"
     * gives "amount". Paths without a wildcard stay as they are.
     */
    public static String normalizePath(String path) {
        if (path == null || !path.contains("[*]")) {
            return path;
        }
        String prefix = getRepeatingPrefix(path);
        return path.length() > prefix.length() + 1 ? path.substring(prefix.length() + 1) : "";
    }

    /**
     * The path without its occurrence indexes, so "items[2].amount" and "items[*].amount" give
     * the same key "items.amount".
     */
    public static String toLookupKey(String path) {
        return path == null ? null : path.replaceAll("\\[[^\\]]*\\]", "");
    }

    /**
     * The values inside the container at the path (its occurrences and their members).
     */
    public static List<DataValue> findValues(List<DataValue> values, String containerPath) {
        ArrayList<DataValue> found = new ArrayList<>();
        if (values == null || containerPath == null) {
            return found;
        }
        for (DataValue value : values) {
            String path = value.getPath();
            if (path != null && (path.startsWith(containerPath + "[") || path.startsWith(containerPath + "."))) {
                found.add(value);
            }
        }
        return found;
    }

    /**
     * The values in every occurrence of the container a wildcard node names: "items[ALL]" gives
     * all values under "items[n]".
     */
    public static List<DataValue> getAllDataWildCard(List<DataValue> values, String nodeId) {
        int bracket = nodeId == null ? -1 : nodeId.indexOf('[');
        String container = bracket < 0 ? nodeId : nodeId.substring(0, bracket);
        ArrayList<DataValue> found = new ArrayList<>();
        if (values == null || container == null) {
            return found;
        }
        for (DataValue value : values) {
            String path = value.getPath();
            if (path != null && path.startsWith(container + "[")) {
                found.add(value);
            }
        }
        return found;
    }
}
