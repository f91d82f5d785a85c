package com.rentavan.grids.core;

import java.util.List;

/**
 * Computes pixel widths per column for one layout pass. The remaining width and flexible column
 * count are captured at construction, so later changes to the layout state are not seen.
 */
class ColumnWidthCalculator {
    private interface WidthStrategy {
        void distribute(int[] widths, ColumnWidthCalculator calculator);
    }

    private static final WidthStrategy
        fallbackStrategy = new WidthStrategy() {
        private int getWidthOrDefault(int i, ColumnWidthCalculator calculator) {
            // Columns with a spec width keep it; all others get the layout's default column width.
            return calculator.getWidth(i) != null ? calculator.getWidth(i) : calculator.layoutState.resolvedColumnWidth;
        }
        
        @Override
        public void distribute(int[] widths, ColumnWidthCalculator calculator) {
            // Loops over the array length, so the column list must have at least that many
            // entries.
            for (int i = 0; i < widths.length; i++) {
                widths[i] = getWidthOrDefault(i, calculator);
            }
        }
    },

    proportionalStrategy = new WidthStrategy() {
        class Remaining {
            int width;
            int columnCount;

            Remaining(int width, int columnCount) {
                this.width = width;
                this.columnCount = columnCount;
            }
        }

        @Override
        public void distribute(int[] widths, ColumnWidthCalculator calculator) {
            // A fresh copy of the counters is used, so calling distribute again gives the same
            // widths.
            Remaining remaining = new Remaining(calculator.remainingWidth, calculator.remainingColumns);

            // Loops over the column count, so the array must have at least that many entries.
            for (int i = 0; i < calculator.columns.size(); i++) {
                if (calculator.getWidth(i) == null) {
                    distributeUnspecified(widths, i, remaining);
                } else {
                    widths[i] = calculator.getWidth(i);
                }
            }
        }

        private void distributeUnspecified(int[] widths, int column, Remaining remaining) {
            // When width or flexible columns run out, including a negative width left after fixed
            // columns, the remaining flexible columns get 0.
            if (remaining.width < 1 || remaining.columnCount < 1) {
                // No space, or no columns left!
                widths[column] = 0;
                return;
            }

            // Integer division with the leftover carried forward: 100 px over 3 columns gives 33,
            // 33, 34, and the total equals the width available.
            widths[column] = (remaining.width / remaining.columnCount);

            remaining.width -= widths[column];
            remaining.columnCount--;
        }
    };

    private final ShinobiGridLayoutManager.LayoutState layoutState;
    private final List<Column> columns;
    private final WidthStrategy strategy;

    private int remainingWidth;
    private int remainingColumns;

    ColumnWidthCalculator(List<Column> columns, ShinobiGridLayoutManager.LayoutState layoutState) {
        this.columns = columns;
        this.layoutState = layoutState;
        this.strategy = chooseStrategy();
        this.remainingWidth = getRemainingWidth(layoutState, columns);
        this.remainingColumns = getRemainingColumns(layoutState, columns);
    }

    private Integer getWidth(int column) {
        return columns.get(column).getColumnSpec().getWidth();
    }

    private WidthStrategy chooseStrategy() {
        // Any default width disables proportional sharing for every column.
        if (layoutState.resolvedColumnWidth != null) {
            return fallbackStrategy;
        } else {
            return proportionalStrategy;
        }
    }

    /**
     * Calculate the total fixed width of all the supplied columns.
     * @param columns the columns to calculate
     * @return the total width of all the columns with fixed width, in pixels
     */
    int totalFixedWidth(List<Column> columns) {
        int width = 0;
        for (Column column : columns) {
            Integer columnWidth = column.getColumnSpec().getWidth();
            if (columnWidth != null) {
                width += columnWidth;
            }
        }

        return width;
    }

    private int countFixedColumns(List<Column> columns) {
        int fixedColumns = 0;
        for (Column column : columns) {
            if (column.getColumnSpec().getWidth() != null) fixedColumns++;
        }
        return fixedColumns;
    }

    /**
     * Calculate the number of columns remaining on the current views after
     * taking the fixed width columns into account.
     * @param layoutState the layout state to check
     * @param columns the columns to check
     * @return the number of flexible columns remaining
     */
    private int getRemainingColumns(ShinobiGridLayoutManager.LayoutState layoutState, List<Column> columns) {
        // Goes negative when there are more fixed columns than remaining columns; flexible columns
        // then get 0.
        return layoutState.columnCount - countFixedColumns(columns);
    }

    /**
     * Calculate the remaining width available after accounting for fixed-width columns.
     * @param layoutState the layout state to check
     * @param columns the columns to check
     * @return the remaining width available for flexible columns
     */
    private int getRemainingWidth(ShinobiGridLayoutManager.LayoutState layoutState, List<Column> columns) {
        return layoutState.availableWidth - totalFixedWidth(columns);
    }

    /**
     * Subtract the total fixed width of the columns from the first value and
     * divide the result by the second value, rounding up.
     * @param columns the columns in the grid
     */
    int rowsNeeded(int itemCount, int columnCount, List<Column> columns) {
        // Float division so the result rounds up, e.g. 100 minus 20 fixed, over 30, gives
        // ceil(2.67) = 3.
        float availableWidth = itemCount - totalFixedWidth(columns);
        return (int) Math.ceil(availableWidth / columnCount);
    }

    /**
     * Calculate the total width required to display all columns with the given column width.
     * @param columnWidth the size of flexible columns
     * @param columns the columns in the grid
     * @return the total width required to display all columns
     */
    int totalWidth(int columnWidth, List<Column> columns) {
        // Example: 5 columns, two of them fixed at 50 and 70, flexible width 100, gives 3 * 100 +
        // 120 = 420.
        return ((columns.size() - countFixedColumns(columns)) * columnWidth + totalFixedWidth(columns));
    }

    /**
     * Distribute the layout space among the columns.
     * The array will be filled with width values for each column.
     * @param widths the array to receive the width values
     */
    void distribute(int[] widths) {
        strategy.distribute(widths, this);
    }
}
