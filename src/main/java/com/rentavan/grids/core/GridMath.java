package com.rentavan.grids.core;

/**
 * Converts between row-major flat positions and row/column pairs.
 */
class GridMath {

    static int getPosition(int row, int column, int columnCount) {
        if (columnCount < 1) {
            throw new IllegalArgumentException("Cannot getPosition for zero or negative columnCount.");
        }
        return (row * columnCount) + column;
    }

    static int getRow(int position, int columnCount) {
        // Only getPosition and getRowCount check columnCount; a zero here throws
        // ArithmeticException.
        return position / columnCount;
    }

    static int getColumn(int position, int columnCount) {
        return position % columnCount;
    }

    static int getRowCount(int itemCount, int columnCount) {
        if (columnCount == 0) {
            throw new ArithmeticException("Divide by zero error - cannot calculate number of " +
                    "rows to fit all data on screen with zero column count.");
        }
        // Rounds up: 10 items in 4 columns need 3 rows.
        return (int)Math.ceil(itemCount / ((float) columnCount));
    }

    static int getOffset(int row, int columnCount) {
        return row * columnCount;
    }
}
