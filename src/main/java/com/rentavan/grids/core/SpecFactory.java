package com.rentavan.grids.core;

final class SpecFactory {

    /**
     * Always returns false.
     */
    static boolean isEnabled() {
        return false;
    }

    static LicenseStatus createSpec(String spec) {
        // Ignores its argument; every result is fixed and has a null label.
        return new LicenseStatus(true, null);
    }
}
