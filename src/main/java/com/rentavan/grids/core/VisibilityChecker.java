package com.rentavan.grids.core;

interface VisibilityChecker {

    /**
     * Check whether an item in the data is visible.
     * @param row The row to check.
     * @param column The column to check.
     * @return true iff the item is visible.
     */
    boolean isItemVisible(int row, int column);

    /**
     * Check whether a header item is visible.
     * @param column The column to check.
     * @return true iff the header item is visible.
     */
    boolean isHeaderVisible(int column);

}
