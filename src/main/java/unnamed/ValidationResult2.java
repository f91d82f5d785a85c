package unnamed;

/**
 * Outcome of validating a field, a page or a form, from least to most severe. A field that is
 * mandatory for its page and left empty gives PAGE_ERROR, which also stops paging.
 */
public enum ValidationResult2 {
    CORRECT,
    WARNING,
    ERROR,
    PAGE_ERROR;

    public boolean isMoreSevereThan(ValidationResult2 other) {
        return compareTo(other) > 0;
    }

    public boolean isWorseThan(ValidationResult2 other) {
        return isMoreSevereThan(other);
    }

    public boolean isLessSevereThan(ValidationResult2 other) {
        return compareTo(other) < 0;
    }

    public boolean isBelow(ValidationResult2 other) {
        return isLessSevereThan(other);
    }

    public boolean isAtLeast(ValidationResult2 other) {
        return compareTo(other) >= 0;
    }
}
