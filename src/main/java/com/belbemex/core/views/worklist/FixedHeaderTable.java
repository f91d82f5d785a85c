package com.belbemex.core.views.worklist;


import com.belbemex.core.R;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.belbemex.core.helpers.ui.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table view with three fixed headers: top row, left column, and top-left corner.
 */
public class FixedHeaderTable extends FrameLayout implements View.OnClickListener {
    private TableItemClickListener onTableItemClickListener;
    private HorizontalScrollView headerScroll;
    private LinearLayout fixedColumn;
    private LinearLayout fixedRow;
    private HorizontalScrollView fixedRowScroll;
    private TableLayout table;
    private TableRow firstRow;
    /**
     * Maps each data row in the table to its copy of the row header in the fixed column, so
     * syncCellSizes can copy the row's height.
     */
    private HashMap<TableRow, View> rowViews = new HashMap<TableRow, View>();
    private View firstFixedCell;
    private View firstFixedColumnItem;
    private View firstFixedRowItem;
    /**
     * Click routing info for each cell view, rebuilt from scratch by every rebuildTable.
     */
    private HashMap<View, CellInfo> cellInfos = new HashMap<View, CellInfo>();
    private ImageView shadowImage;
    private FrameLayout fixedFirstCell;
    private TableViewCreator tableViewCreator;

    public FixedHeaderTable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FixedHeaderTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void findViews() {
        headerScroll = (HorizontalScrollView) findViewById(R.id.horizontal_scroll);
        table = (TableLayout) findViewById(R.id.table_layout);
        firstRow = (TableRow) findViewById(R.id.table_row_first);
        fixedColumn = (LinearLayout) findViewById(R.id.fixed_column);
        fixedRowScroll = (HorizontalScrollView) findViewById(R.id.fixed_row_scroll);
        fixedRow = (LinearLayout) findViewById(R.id.fixed_row);
        fixedFirstCell = (FrameLayout) findViewById(R.id.fixed_first_cell);
        shadowImage = (ImageView) findViewById(R.id.shadow_image);
    }

    private void init() {
        inflate(getContext(), R.layout.fixed_header_table, this);
        findViews();
        fixedRowScroll.setHorizontalScrollBarEnabled(false);
        // Touch is blocked on the fixed header row, so it only moves by mirroring headerScroll
        // below.
        fixedRowScroll.setOnTouchListener(ViewUtils.createTouchBlocker(getContext()));
        headerScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int position = headerScroll.getScrollX();
                // The shadow appears only once the table has scrolled further than the shadow's
                // own width.
                if (position > shadowImage.getWidth()) {
                    shadowImage.setVisibility(VISIBLE);
                } else {
                    shadowImage.setVisibility(GONE);
                }
                // Keeps the fixed header row aligned with the scrolled columns.
                fixedRowScroll.scrollTo(position, 0);
            }
        });
    }

    /**
     * Sets the HorizontalScrollView minimum height to the height of this view.
     */
    private void syncMinimumHeight() {
        headerScroll.setMinimumHeight(getHeight());
    }

    /**
     * Sets up a cell to fill its parent and registers it for click events.
     *
     * @param cell
     *            Cell view to be setup
     * @param type
     *            Cell type
     * @param column
     *            Column cell is located in
     * @param row
     *            Row cell is located in
     */

    private void setupCell(View cell, int type, int column, int row) {
        // Cells fill their parent so the table's column width and row height decide their size. A
        // view with no layout params gets TableRow params.
        ViewGroup.LayoutParams layoutParams = cell.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        cell.setLayoutParams(layoutParams);
        CellInfo cellInfo = new CellInfo(type, column, row);
        // Registering the same view again replaces its info.
        cellInfos.put(cell, cellInfo);
        cell.setOnClickListener(this);
    }

    /**
     * Get the first fixed cell in the top-left corner.
     */
    public View getFirstFixedCell() {
        return firstFixedCell;
    }

    /**
     * Get the first column item which is static
     *
     * @return First column item
     */

    public View getFirstFixedColumnItem() {
        return firstFixedColumnItem;
    }

    /**
     * Get the first row item which is static
     *
     * @return First row item
     */
    public View getFirstFixedRowItem() {
        return firstFixedRowItem;
    }

    /**
     * Get the fixed cell container.
     */
    public FrameLayout getFlFixedFirstCell() {
        return fixedFirstCell;
    }

    /**
     * Get the {@link HorizontalScrollView} around the scrollable table.
     */
    public HorizontalScrollView getHorizontalScroll() {
        return headerScroll;
    }

    /**
     * Get the {@link HorizontalScrollView} around the fixed header row.
     */
    public HorizontalScrollView getHsvFixedRow() {
        return fixedRowScroll;
    }

    /**
     * Get the {@link LinearLayout} containing the fixed column.
     */
    public LinearLayout getLlFixedColumn() {
        return fixedColumn;
    }

    /**
     * Get the {@link LinearLayout} containing the fixed header row.
     */
    public LinearLayout getLlFixedRow() {
        return fixedRow;
    }

    /**
     * Get the current {@link TableItemClickListener}.
     */
    public TableItemClickListener getOnTableItemClickListener() {
        return onTableItemClickListener;
    }

    /**
     * Get the {@link TableLayout} used for the data items only.
     */
    public TableLayout getTableLayout() {
        return table;
    }

    /**
     * Get the first {@link TableRow}, used to retrieve the column header views.
     */
    public TableRow getTableRowFirst() {
        return firstRow;
    }

    /**
     * Used internally to register layout listeners in order to sync cell sizes.
     */
    public void registerLayoutListener() {
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself before syncing, so sizes are copied once per
                // registration. rebuildTable and configuration changes register it again.
                table.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                syncCellSizes();
                syncMinimumHeight();
                // only sync once
            }
        };
        table.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Synchronizes cell heights between rows and cells in the header column, and widths between columns and cells in
     * the header row.
     */
    public void syncCellSizes() {
        // Needs rebuildTable to have run first, because the first fixed items are null before
        // that. The header row in the table and the fixed row hold the same number of children,
        // the header item plus one per column, so index i pairs them.
        if (firstFixedCell == null) {
            return;
        }
        int firstCellHeight = firstRow.getHeight();
        firstFixedColumnItem.setMinimumHeight(firstCellHeight);
        firstFixedRowItem.setMinimumHeight(firstCellHeight);
        firstFixedCell.setMinimumHeight(firstCellHeight);
        int columnCount = firstRow.getChildCount();
        for (int i = 0; i < columnCount; i++) {
            View cell = firstRow.getChildAt(i);
            View headerCell = fixedRow.getChildAt(i);
            int width = cell.getWidth();
            ViewGroup.LayoutParams lpHeader = headerCell.getLayoutParams();
            lpHeader.width = width;
            headerCell.setLayoutParams(lpHeader);
            headerCell.setMinimumWidth(width);
            // The first child is the header item, so its width also sizes the top-left corner.
            if (i == 0) {
                ViewGroup.LayoutParams lpFixedFirstCell = firstFixedCell.getLayoutParams();
                lpFixedFirstCell.width = cell.getWidth();
                lpFixedFirstCell.height = firstCellHeight;
                firstFixedCell.setLayoutParams(lpFixedFirstCell);
            }
        }
        // Each fixed row header takes the height of its data row.
        for (Map.Entry<TableRow, View> rowPair : rowViews.entrySet()) {
            TableRow row = rowPair.getKey();
            View headerRow = rowPair.getValue();
            ViewGroup.LayoutParams lp = headerRow.getLayoutParams();
            int height = row.getHeight();
            lp.height = height;
            headerRow.setLayoutParams(lp);
        }
        table.invalidate();
    }

    /**
     * Rebuild the table; detaches all views from parent, and rebuilds the header row, column and data rows.
     */
    public synchronized void rebuildTable() {
        // With no creator, the existing views stay as they are.
        if (tableViewCreator == null) {
            return;
        }
        fixedFirstCell.removeAllViews();
        fixedRow.removeAllViews();
        fixedColumn.removeAllViews();
        firstRow.removeAllViews();
        // Child 0 of the table is the header row, which is emptied but not removed.
        if (table.getChildCount() > 1) {
            table.removeViews(1, table.getChildCount() - 1); // keep only the first row
        }
        rowViews.clear();
        cellInfos.clear();
        // and of course, build the table it self:

        // top-left element, which is fixed
        firstFixedCell = tableViewCreator.createHeaderView(true);
        setupCell(firstFixedCell, CellInfo.TYPE_FIXED_CELL, 0, 0);
        fixedFirstCell.addView(firstFixedCell);
        // create the table header:
        int columnCount = tableViewCreator.getColumnCount();
        int rowCount = tableViewCreator.getRowCount();

        // Header views come in pairs. The fixed copy (true) is shown in the overlay, and the
        // non-fixed copy (false) sits in the scrolling table so the columns take the same widths.
        // Both copies are registered for clicks.
        firstFixedRowItem = tableViewCreator.createHeaderView(false);
        setupCell(firstFixedRowItem, CellInfo.TYPE_FIXED_CELL, 0, 0);
        fixedRow.addView(firstFixedRowItem);
        for (int column = 0; column < columnCount; column++) {
            View columnHeaderView = tableViewCreator.createColumnHeaderView(column, true);
            setupCell(columnHeaderView, CellInfo.TYPE_COLUMN_HEADER, column, 0);
            fixedRow.addView(columnHeaderView);

        }
        View firstRowItem = tableViewCreator.createHeaderView(false);
        setupCell(firstRowItem, CellInfo.TYPE_FIXED_CELL, 0, 0);
        firstRow.addView(firstRowItem);
        for (int column = 0; column < columnCount; column++) {
            View columnHeaderView = tableViewCreator.createColumnHeaderView(column, false);
            setupCell(columnHeaderView, CellInfo.TYPE_COLUMN_HEADER, column, 0);

            firstRow.addView(columnHeaderView);
        }
        // create the table data:
        firstFixedColumnItem = tableViewCreator.createHeaderView(false);
        setupCell(firstFixedColumnItem, CellInfo.TYPE_FIXED_CELL, 0, 0);
        fixedColumn.addView(firstFixedColumnItem);
        List<TableRow> dataRows = new ArrayList<TableRow>(rowCount);
        for (int row = 0; row < rowCount; row++) {
            View dataHeaderRowView = tableViewCreator.createRowHeaderView(row, false);
            setupCell(dataHeaderRowView, CellInfo.TYPE_ROW_HEADER, 0, row);
            // each data row starts with its own row header view

            TableRow dataRow = (TableRow) inflate(getContext(), R.layout.fixed_header_table_row, null);
            // The inflated layout's root must be a TableRow. Each data row starts with a non-fixed
            // row header; the fixed copy goes into the fixed column below.
            dataRow.addView(dataHeaderRowView);
            dataRows.add(dataRow);
        }
        for (int row = 0; row < rowCount; row++) {
            View dataHeaderRowView = tableViewCreator.createRowHeaderView(row, true);
            setupCell(dataHeaderRowView, CellInfo.TYPE_ROW_HEADER, 0, row);
            fixedColumn.addView(dataHeaderRowView);
            TableRow dataRow = dataRows.get(row);
            // Pairs each data row with its fixed header so syncCellSizes can match heights.
            rowViews.put(dataRow, dataHeaderRowView);
        }
        for (int row = 0; row < rowCount; row++) {
            TableRow dataRow = dataRows.get(row);
            for (int column = 0; column < columnCount; column++) {
                View dataView = tableViewCreator.createDataView(column, row);
                setupCell(dataView, CellInfo.TYPE_DATA, column, row);
                dataRow.addView(dataView);
            }
            table.addView(dataRow);
        }
        // Sizes can only be copied after layout, so the sync waits for the next global layout
        // pass.
        registerLayoutListener();

    }

    @Override
    public void onClick(View cell) {
        if (onTableItemClickListener == null) {
            return;
        }
        // Views that rebuildTable did not register have no info and are ignored.
        CellInfo cellInfo = cellInfos.get(cell);
        if (cellInfo != null) {
            switch (cellInfo.type) {
                case CellInfo.TYPE_DATA:
                    onTableItemClickListener.onDataCellClick(cell, cellInfo.column, cellInfo.row);
                    break;
                case CellInfo.TYPE_COLUMN_HEADER:
                    onTableItemClickListener.onColumnHeaderClick(cell, cellInfo.column);
                    break;
                case CellInfo.TYPE_ROW_HEADER:
                    onTableItemClickListener.onRowHeaderClick(cell, cellInfo.row);
                    break;
                case CellInfo.TYPE_FIXED_CELL:
                    // Fixed cells are always registered with column 0.
                    onTableItemClickListener.onFixedCellClick(cell, cellInfo.column);
                    break;
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Layout changes after a configuration change, so sizes are synced again after the next
        // pass.
        registerLayoutListener();
    }

    /**
     * Sets whether horizontal dividers are visible.
     */
    public void setHorizontalDividerVisible(boolean isVisible) {
        if (isVisible) {
            table.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            fixedColumn.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        } else {
            table.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
            fixedColumn.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        }
    }

    /**
     * Set the {@link TableItemClickListener} to be called when cells are clicked.
     */
    public void setOnTableItemClickListener(TableItemClickListener onTableItemClickListener) {
        this.onTableItemClickListener = onTableItemClickListener;
    }

    /**
     * Set the {@link TableViewCreator} responsible for creating the table header and data items.
     */
    public void setTableViewCreator(TableViewCreator tableViewCreator) {
        // Setting a creator rebuilds the table at once. Passing null leaves the current views in
        // place.
        this.tableViewCreator = tableViewCreator;
        rebuildTable();
    }

    private static class CellInfo {
        public static final int TYPE_DATA = 0;
        public static final int TYPE_FIXED_CELL = 1;
        public static final int TYPE_COLUMN_HEADER = 2;
        public static final int TYPE_ROW_HEADER = 3;
        public int column;
        public int row;
        public int type;

        public CellInfo(int type, int column, int row) {
            this.type = type;
            this.column = column;
            this.row = row;
        }
    }

    public interface TableItemClickListener {
        void onDataCellClick(View cell, int column, int row);

        void onColumnHeaderClick(View cell, int column);

        void onRowHeaderClick(View cell, int row);

        void onFixedCellClick(View cell, int column);
    }

    /**
     * Abstract class used by the user to create table items dynamically. Called automatically when the
     * {@link #rebuildTable()} method is called.
     */
    public abstract static class TableViewCreator {
        /** Get the number of columns in the table */
        public abstract int getColumnCount();

        /** Get the number of rows in the table */
        public abstract int getRowCount();

        /** Get a view to display in the top-left corner. */
        public abstract View createHeaderView(boolean fixed);

        /** Get a view to display in the top row, the header row */
        public abstract View createColumnHeaderView(int column, boolean fixed);

        /** Get a view to display in the left column, the header column */
        public abstract View createRowHeaderView(int row, boolean fixed);

        /** Get a view for a data item */
        public abstract View createDataView(int column, int row);
    }
}
