/*
 * Forwards each selection and grid-index query to a SelectionManager, and only code in the same
 * package can create one, through the constructor.
 */
package com.rentavan.grids.core;

public class Selector {
    private final SelectionManager manager;

    Selector(SelectionManager manager) {
        this.manager = manager;
    }

    public void deselect(int position) {
        this.manager.deselect(position);
    }

    public int getColumnIndexForPosition(int position) {
        return this.manager.getColumnIndexForPosition(position);
    }

    /**
     * Takes the row first but hands the column to the manager first.
     */
    public int getPosition(int rowIndex, int columnIndex) {
        return this.manager.getPosition(columnIndex, rowIndex);
    }

    public int getRowIndexForPosition(int position) {
        return this.manager.getRowIndexForPosition(position);
    }

    public int[] getSelectedItemPositions() {
        return this.manager.getSelectedItemPositions();
    }

    public void select(int position) {
        this.manager.select(position);
    }
}
