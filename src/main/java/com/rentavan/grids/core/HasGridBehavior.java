package com.rentavan.grids.core;

/**
 * What a grid offers about its items: positions by row and column, and their selection and
 * visibility.
 */
public interface HasGridBehavior {
    int getPosition(int column, int row);

    void setItemVisible(int position, boolean visible);

    boolean isItemVisible(int position);

    int[] getHiddenItemPositions();

    void setItemSelected(int position, boolean selected);

    boolean isItemSelected(int position);

    int[] getSelectedItemPositions();

    int getRowIndexForPosition(int position);

    int getColumnIndexForPosition(int position);

    void notifyRowRangeChanged(int startRowIndex, int rowCount);
}
