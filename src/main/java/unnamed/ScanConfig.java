/*
 * Immutable pair of an inverted-image flag and an optional result point callback; the one-argument
 * constructor leaves the callback null.
 */
package unnamed;

import com.google.zxing.ResultPointCallback;

final class ScanConfig {
    private final boolean inverted;
    private final ResultPointCallback resultPointCallback;

    ScanConfig(boolean isInverted) {
        this(null, isInverted);
    }

    ResultPointCallback getResultPointCallback() {
        return resultPointCallback;
    }

    boolean isInverted() {
        return inverted;
    }

    ScanConfig(ResultPointCallback listener, boolean isInverted) {
        this.inverted = isInverted;
        this.resultPointCallback = listener;
    }
}
