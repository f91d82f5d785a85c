package com.rentavan.grids.core;

import java.util.NoSuchElementException;

/**
 * Computes the next item position in the grid according to a particular direction.
 * A direction of 1 moves towards the end, -1 towards the start.
 */
class ItemPositionIterator {

    private int row;
    private int column;

    private int itemCount;
    private int columnCount;
    private int direction;

    private int getNextRow() {
        return column + direction >= 0 && column + direction < columnCount
                ? row
                : row + direction
                ;
    }

    private int getNextColumn() {
        return column + direction >= 0 && column + direction < columnCount
                ? column + direction
                : direction == 1 ? 0 : columnCount - 1;
    }

    /**
     * Positions are row-major. The arguments are checked so iteration can never start outside 0 to
     * itemCount - 1.
     */
    void start(int direction, int itemCount, int columnCount, int startPosition) {
        if (direction == 0) {
            throw new IllegalArgumentException("ItemPositionIterator cannot have a direction of NO_DIRECTION.");
        }
        if (itemCount < 1) {
            throw new IllegalArgumentException("ItemPositionIterator cannot have a zero or negative itemCount.");
        }
        if (columnCount < 1) {
            throw new IllegalArgumentException("ItemPositionIterator cannot have a zero or negative columnCount.");
        }
        if (startPosition < 0 || startPosition > itemCount - 1) {
            throw new IllegalArgumentException(
                    String.format("Invalid startPosition: %d - must be in the range 0 to %d",
                            startPosition, itemCount - 1));
        }

        this.direction = direction;
        this.itemCount = itemCount;
        this.columnCount = columnCount;

        // Offset the starting point by 1 step in order to include the start position in the search.
        row = GridMath.getRow(startPosition, columnCount);
        // Starting one step back makes the first next() return startPosition itself, e.g. start 6
        // with 4 columns going forward sets column 1, and next() gives 6.
        column = GridMath.getColumn(startPosition, columnCount) - direction;
    }

    boolean hasMoreInRow() {
        // The row ends at the last column going forward and at column 0 going back; this is false
        // there even when later rows still have items.
        boolean atRowEnd = direction == 1
                ? column == columnCount - 1
                : column == 0
                ;
        return hasNext() && !atRowEnd;
    }

    boolean hasNext() {
        int newPosition = GridMath.getPosition(getNextRow(), getNextColumn(), columnCount);
        // Only looks ahead; row and column change only in next() and advanceRow().
        return newPosition >= 0 && newPosition < itemCount;
    }

    /**
     * The caller passes the column each row restarts from; it is stepped back one, as in start(),
     * so next() returns it.
     */
    void advanceRow(int startColumn) {
        row = row + direction;
        column = startColumn - direction;
    }

    /**
     * Increment the current position by 1 row/column in the current search direction.
     *
     * @return the next position in the grid
     * @throws NoSuchElementException if there is not a next position in the current direction
     */
    int next() {
        row = getNextRow();
        column = getNextColumn();
        int newPosition = GridMath.getPosition(row, column, columnCount);

        // Row and column have already moved on when this throws.
        if (newPosition < 0 || newPosition >= itemCount) {
            throw new NoSuchElementException("There is no next item position in the direction: "
                    + (direction == 1 ? "TOWARDS_END" : "TOWARDS_START"));
        }

        return newPosition;
    }

}
