/*
 * Holds two public int constants, fixed at compile time, for use by name.
 */
package unnamed;

public final class DimenResourceIdsTwo {

    public static final int dimenFirst = 2131165286;
    public static final int dimenSecond = 2131165287;

}
