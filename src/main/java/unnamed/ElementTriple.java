package unnamed;

import com.google.zxing.qrcode.detector.FinderPattern;

/**
 * Holds three {@link FinderPattern} values in the order in which they were given.
 *
 */
public final class ElementTriple {
  private final FinderPattern first;
  private final FinderPattern second;
  private final FinderPattern third;

  /**
   * Only the first three entries are read; extra entries are ignored. It takes the element
   * references, not the array.
   */
  public ElementTriple(FinderPattern[] triplePoints) {
    this.first = triplePoints[0];
    this.second = triplePoints[1];
    this.third = triplePoints[2];
  }

  /**
   * @return first element of triple
   */
  public FinderPattern getFirst() {
    return first;
  }

  /**
   * @return second element of triple
   */
  public FinderPattern getSecond() {
    return second;
  }

  /**
   * @return third element of triple
   */
  public FinderPattern getThird() {
    return third;
  }

}
