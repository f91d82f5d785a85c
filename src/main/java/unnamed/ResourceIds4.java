/*
 * Holds four integer resource id constants in a non-instantiable-by-subclassing final class.
 */
package unnamed;

public final class ResourceIds4 {
    public static final int defSet1 = 0x7f060036;
    public static final int defSet2 = 0x7f060037;
    public static final int defSet3 = 0x7f060038;
    public static final int defSet4 = 0x7f060039;
}
