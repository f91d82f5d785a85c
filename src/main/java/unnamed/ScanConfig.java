package unnamed;

/**
 * Holds the inverted flag and an optional point listener; the one-argument constructor leaves the
 * listener null.
 */
final class ScanConfig {
    private final boolean inverted;
    private final DecodeResult resultPointCallback;

    ScanConfig(boolean isInverted) {
        this(null, isInverted);
    }

    DecodeResult getResultPointCallback() {
        return resultPointCallback;
    }

    boolean isInverted() {
        return inverted;
    }

    ScanConfig(DecodeResult listener, boolean isInverted) {
        this.inverted = isInverted;
        this.resultPointCallback = listener;
    }
}
