/*
 * Holds one fixed integer constant used as a layout resource id.
 */
package unnamed;

public final class ResourceIds {

    public static final int LAYOUT_ID = 2130968840;
}
