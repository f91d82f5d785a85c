/*
 * Holds a single resource identifier as a compile-time int constant.
 */
package unnamed;

public final class ResourceIds3 {
    public static final int resourceId = 0x7F040099;
}
