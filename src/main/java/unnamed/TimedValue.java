/*
 * Exposes start and end times as longs, plus a ResultValue.
 */
package unnamed;

public interface TimedValue {
    long getStartMillis();

    long getEndMillis();

    ResultValue getResult();
}
