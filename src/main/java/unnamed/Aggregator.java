/*
 * Declares summing a list of BigDecimal values, on top of NumberOperator.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.List;

public interface Aggregator  extends NumberOperator {
    public BigDecimal sum(List<BigDecimal> in);
}
