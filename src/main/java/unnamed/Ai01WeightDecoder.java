/*
 * Appends "(3202)" for weights under 10000, otherwise "(3203)", and reduces weights of 10000 or
 * more by 10000, so 12345 becomes 2345.
 */
package unnamed;

final class Ai01WeightDecoder extends zo {

  Ai01WeightDecoder(om information) {
    super(information);
  }

  @Override
  protected void h(StringBuilder buf, int weight) {
    if (weight < 10000) {
      buf.append("(3202)");
    } else {
      buf.append("(3203)");
    }
  }

  @Override
  protected int i(int weight) {
    return weight < 10000 ? weight : weight - 10000;
  }
}
