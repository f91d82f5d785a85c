package unnamed;

/**
 * Outcome of validating a field, a page or a form, from least to most severe. A field that is
 * mandatory for its page and left empty gives PAGE_ERROR, which also stops paging.
 */
public enum ValidationOutcome {
    CORRECT,
    WARNING,
    ERROR,
    PAGE_ERROR;

    public boolean isMoreSevereThan(ValidationOutcome other) {
        return compareTo(other) > 0;
    }

    public boolean isWorseThan(ValidationOutcome other) {
        return isMoreSevereThan(other);
    }

    public boolean isLessSevereThan(ValidationOutcome other) {
        return compareTo(other) < 0;
    }

    public boolean isBelow(ValidationOutcome other) {
        return isLessSevereThan(other);
    }

    public boolean isAtLeast(ValidationOutcome other) {
        return compareTo(other) >= 0;
    }
}
