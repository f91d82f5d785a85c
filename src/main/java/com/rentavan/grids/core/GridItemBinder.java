package com.rentavan.grids.core;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Binds body cells. setAdapterHandle must be called first, because the handle's column count
 * converts positions to rows.
 */
class GridItemBinder implements GridAdapter.ColumnItemBinder {

    private GridAdapter.AdapterHandle adapterHandle;

    @Override
    public void setAdapterHandle(GridAdapter.AdapterHandle adapterHandle) {
        this.adapterHandle = adapterHandle;
    }

    @Override
    public int getItemViewType(Column column, int position) {
        // The flat position becomes a row, e.g. position 14 with 4 columns is row 3.
        return column.getItemViewType(GridMath.getRow(position, adapterHandle.getColumnCount()));
    }

    @Override
    public void bindItem(Column column, RecyclerView.ViewHolder holder, int position) {
        column.onBindViewHolder(holder, GridMath.getRow(position, adapterHandle.getColumnCount()));
    }
}
