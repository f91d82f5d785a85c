package com.rentavan.grids.core;

/**
 * A fixed flag paired with a label; the label may be null.
 */
final class ColumnSpec2 {

    final String label;
    final boolean fixed;

    ColumnSpec2(boolean fixed, String label) {
        this.fixed = fixed;
        this.label = label;
    }

}
