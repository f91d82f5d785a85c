/*
 * Holds one public int constant, fixed at compile time, for use by name.
 */
package unnamed;

public final class DimenResourceIds {

    public static final int dimenValue = 2131165272;
    


}
