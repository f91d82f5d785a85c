package com.rentavan.grids.core;

/**
 * Read-only column facts: where a given column starts and how many columns there are.
 */
interface ColumnMetrics {

    int getColumnStart(Column column);

    int getColumnCount();

}
