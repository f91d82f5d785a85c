/*
 * Orders rows by the value each holds under one column key, comparing two Strings, two Doubles or
 * two Dates in natural or reversed order. Any other case compares as 0: a null value, two values
 * of different or other types, or a sort order other than ASCENDING or DESCENDING. A stable sort
 * such as List.sort therefore leaves those rows in their input order.
 */
package unnamed;

import com.belbemex.core.models.components.letterscomponent.LettersColumn;
import com.belbemex.core.models.components.letterscomponent.Row;

import java.util.Comparator;
import java.util.Date;

public class RowSortComparator implements Comparator<Row> {
    private String columnKey;
    private LettersColumn.Sort sortOrder;

    public RowSortComparator(String columnKey, LettersColumn.Sort sortOrder) {
        super();
        this.columnKey = columnKey;
        this.sortOrder = sortOrder;
    }

    /**
     * Descending order swaps the operands instead of negating the result. For "a" against "b",
     * ascending gives a negative result and descending a positive one.
     */
    public int compare(Row a, Row b) {
        int returnVal = 0;
        Object key1 = a.getDataValue(this.columnKey);
        Object key2 = b.getDataValue(this.columnKey);

        if (key1 != null && key2 != null) {
            // Both values must be the same type, so a String against a Double gives 0. Strings
            // compare by UTF-16 code unit, so "B" sorts before "a" and "10" before "9".
            if ((key1 instanceof String) && (key2 instanceof String)) {
                String s1 = (String) key1;
                String s2 = (String) key2;

                if (this.sortOrder == LettersColumn.Sort.ASCENDING) {
                    returnVal = s1.compareTo(s2);
                }
                else if (this.sortOrder == LettersColumn.Sort.DESCENDING) {
                    returnVal = s2.compareTo(s1);
                }
            }
            else if ((key1 instanceof Double) && (key2 instanceof Double)) {
                Double n1 = (Double) key1;
                Double n2 = (Double) key2;

                if (this.sortOrder == LettersColumn.Sort.ASCENDING) {
                    returnVal = n1.compareTo(n2);
                }
                else if (this.sortOrder == LettersColumn.Sort.DESCENDING) {
                    returnVal = n2.compareTo(n1);
                }
            }
            else if ((key1 instanceof Date) && (key2 instanceof Date)) {
                Date o1 = (Date) key1;
                Date o2 = (Date) key2;

                if (this.sortOrder == LettersColumn.Sort.ASCENDING) {
                    returnVal = o1.compareTo(o2);
                }
                else if (this.sortOrder == LettersColumn.Sort.DESCENDING) {
                    returnVal = o2.compareTo(o1);
                }
            }
        }
        return returnVal;
    }
}
