package com.rentavan.grids.supplement;

import com.rentavan.grids.core.HasGridBehavior;

/**
 * A wrapper around a selection of item positions and their row and column indices as given by a
 * {@link HasGridBehavior}.
 */
final class ItemPositionIndices {

    /**
     * The caller's positions array is stored as is, not copied. Later changes to it show through
     * here, but the rows and columns are not recomputed.
     */
    private final int[] positions;
    private final int[] columns;
    private final int[] rows;

    private ItemPositionIndices(int[] positions, int[] columns, int[] rows) {
        this.positions = positions;
        this.columns = columns;
        this.rows = rows;
    }

    /** Factory method to instantiate item position indices */
    static ItemPositionIndices create(int[] positions, HasGridBehavior hasGridBehavior) {
        // Null input fails here. An empty positions array gives empty row and column arrays.
        if (positions == null || hasGridBehavior == null) {
            throw new IllegalArgumentException("itemPositions or HasGridBehavior cannot be null.");
        }
        int[] rows = new int[positions.length];
        int[] columns = new int[positions.length];
        fillIndices(positions, columns, rows, hasGridBehavior);
        return new ItemPositionIndices(positions, columns, rows);
    }

    /**
     * All positions that were handed to this instance.
     *
     * @return all positions
     */
    final int[] getPositions() {
        return positions;
    }

    /**
     * The row index of each item position.
     * Corresponds 1:1 to {@link #getPositions()}
     *
     * @return all row indices
     */
    final int[] getColumns() {
        return rows;
    }

    /**
     * The column index of each item position.
     * Corresponds 1:1 to {@link #getPositions()}
     *
     * @return all column indices
     */
    final int[] getRows() {
        return columns;
    }

    /** Fills the column and row indices of a set of positions */
    static void fillIndices(int[] positions, int[] columns, int[] rows, HasGridBehavior hasGridBehavior) {
        int length = positions.length;
        for (int i = 0; i < length; i++) {
            rows[i] = hasGridBehavior.getRowIndexForPosition(positions[i]);
            columns[i] = hasGridBehavior.getColumnIndexForPosition(positions[i]);
        }
    }
}
