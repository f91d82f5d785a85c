package com.rentavan.grids.core;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavan.grids.R;

/**
 * Binds the header row. Each column has a single header cell, so the position is ignored.
 */
class HeaderItemBinder implements GridAdapter.ColumnItemBinder {

    @Override
    public void setAdapterHandle(GridAdapter.AdapterHandle adapterHandle) {
        // Not used
    }

    @Override
    public int getItemViewType(Column column, int position) {
        if (column.hasHeader()) {
            return column.getHeaderItemViewType();
        } else {
            // Columns without a header use this blank type and are never bound, so a creator must
            // be registered for it.
            return R.id.sg_blank_column_header_view;
        }
    }

    @Override
    public void bindItem(Column column, RecyclerView.ViewHolder holder, int position) {
        if (column.hasHeader()) {
            column.onBindHeaderViewHolder(holder);
        }
    }
}
