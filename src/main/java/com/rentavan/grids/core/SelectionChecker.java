package com.rentavan.grids.core;

/**
 * Takes column before row, the reverse of VisibilityChecker.isItemVisible.
 */
interface SelectionChecker {

    boolean isItemSelected(int column, int row);

    boolean isHeaderSelected(int column);

}
