/*
 * Contract for comparable entries that carry a payload, a millisecond time and a stamp.
 */
package unnamed;

public interface TimedEntry extends Comparable<TimedEntry> {
    KeyPart2 getPayload();

    long getTimeMillis();

    ResultValue getStamp();

    boolean isNewerThan(TimedEntry targetEntry);
}
