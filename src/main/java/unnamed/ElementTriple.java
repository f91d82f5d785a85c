package unnamed;

/**
 * Holds three {@link tq} values in the order in which they were given.
 *
 */
public final class ElementTriple {
  private final tq first;
  private final tq second;
  private final tq third;

  /**
   * Only the first three entries are read; extra entries are ignored. It takes the element
   * references, not the array.
   */
  public ElementTriple(tq[] triplePoints) {
    this.first = triplePoints[0];
    this.second = triplePoints[1];
    this.third = triplePoints[2];
  }

  /**
   * @return first element of triple
   */
  public tq getFirst() {
    return first;
  }

  /**
   * @return second element of triple
   */
  public tq getSecond() {
    return second;
  }

  /**
   * @return third element of triple
   */
  public tq getThird() {
    return third;
  }

}
