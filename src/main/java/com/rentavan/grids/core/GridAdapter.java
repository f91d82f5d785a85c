package com.rentavan.grids.core;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView.Adapter which binds data from columns to positions in the grid.
 */
final class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the default until setAdapterSpec is called, so a new adapter reports no items.
     */
    static final AdapterSpec EMPTY_SPEC = new AdapterSpec() {
        @Override
        public int getRowCount() {
            return 0;
        }
    };
    static final AdapterSpec SINGLE_ROW_SPEC = new AdapterSpec() {
        @Override
        public int getRowCount() {
            return 1;
        }
    };

    private final ItemViewHolderCreatorRegistry creatorRegistry;
    private final List<Column> columns;
    private final ColumnItemBinder itemBinder;

    private AdapterSpec spec = EMPTY_SPEC;

    private GridAdapter(ItemViewHolderCreatorRegistry creatorRegistry, ColumnItemBinder itemBinder, List<Column> columns) {
        this.creatorRegistry = creatorRegistry;
        this.itemBinder = itemBinder;
        this.columns = columns;
    }

    static GridAdapter create(ItemViewHolderCreatorRegistry creatorRegistry, ColumnItemBinder itemBinder, List<Column> columns) {
        GridAdapter adapter = new GridAdapter(creatorRegistry, itemBinder, columns);
        // The handle can only be made once the adapter exists, and it exposes only the column
        // count to the binder.
        itemBinder.setAdapterHandle(new AdapterHandle(adapter));
        return adapter;
    }

    final int getColumnCount() {
        return columns.size();
    }

    // Start RecyclerView.Adapter

    @Override
    public int getItemCount() {
        // Positions are row-major, so a 3-row, 4-column grid has 12 positions.
        return getRowCount() * getColumnCount();
    }

    @Override
    public final int getItemViewType(int position) {
        Column column = getColumn(position);
        return itemBinder.getItemViewType(column, position);
    }

    final int getRowCount() {
        return spec.getRowCount();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Column column = getColumn(position);
        itemBinder.bindItem(column, holder, position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return creatorRegistry.createViewHolder(parent, viewType);
    }

    // End RecyclerView.Adapter

    private Column getColumn(int position) {
        // The column is the position modulo the column count, e.g. position 9 with 4 columns is
        // column 1. An empty column list throws ArithmeticException.
        int column = GridMath.getColumn(position, columns.size());
        return columns.get(column);
    }

    /**
     * Set the adapter spec, which determines the number of rows in the grid.
     *
     * @param spec the new spec to use
     */
    final void setAdapterSpec(AdapterSpec spec) {
        this.spec = spec;
        // A new spec can change the row count and so every position, which is why all items are
        // refreshed.
        notifyDataSetChanged();
    }

    /**
     * Each method receives the flat adapter position, not the row; implementations convert it
     * themselves if they need the row.
     */
    interface ColumnItemBinder {

        void setAdapterHandle(AdapterHandle adapterHandle);

        int getItemViewType(Column column, int position);

        void bindItem(Column column, RecyclerView.ViewHolder holder, int position);
    }

    /**
     * A handle with read access to the adapter instance.
     */
    static final class AdapterHandle {
        private final GridAdapter adapter;

        AdapterHandle(GridAdapter adapter) {
            this.adapter = adapter;
        }

        final int getColumnCount() {
            return adapter.getColumnCount();
        }
    }
}
