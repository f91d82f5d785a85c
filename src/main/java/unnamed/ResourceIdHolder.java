/*
 * Holds a single theme resource identifier as a compile-time constant.
 */
package unnamed;

public final class ResourceIdHolder {
    public static final int themeResId = 2131821284;
}
