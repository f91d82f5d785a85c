/*
 * One-method callback that hands back a result as an untyped Object.
 */
package unnamed;

public interface ResultCallback
{
    void onResult(Object o);
}
