package com.rentavan.grids.core;

/**
 * Exposes one Column through Column.Callback by passing every call straight to that column.
 */
class ColumnCallbackAdapter implements Column.Callback {

    private final Column column;

    ColumnCallbackAdapter(Column column) {
        this.column = column;
    }

    @Override
    public final int getColumnCount() {
        return column.getColumnCount();
    }

    @Override
    public final int getColumnIndex() {
        return column.getIndex();
    }

    @Override
    public final boolean isHeaderItemSelected() {
        return column.isHeaderItemSelected();
    }

    @Override
    public final boolean isHeaderItemVisible() {
        return column.isHeaderItemVisible();
    }

    @Override
    public final boolean isItemSelected(int row) {
        return column.isItemSelected(row);
    }

    @Override
    public final boolean isItemVisible(int row) {
        return column.isItemVisible(row);
    }

    @Override
    public final void notifyDataSetChanged() {
        column.notifyDataSetChanged();
    }
}
