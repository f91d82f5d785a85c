package com.rentavan.grids.core;

/**
 * A fixed flag paired with a label; the label may be null.
 */
final class LicenseStatus {

    final String label;
    final boolean fixed;

    LicenseStatus(boolean fixed, String label) {
        this.fixed = fixed;
        this.label = label;
    }

}
