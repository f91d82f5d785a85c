/*
 * Describes one column of a letters grid: it gives the header and row view types, binds each row's
 * display value and index into recycled row holders, and wires the header's search box to a
 * FilterListener. Styles, header height and clear requests are kept in fields so every bind
 * reapplies them. Setters also push them straight to the most recently bound header or row holder.
 * The owner calls initialize, then sets listeners and styles. Filter edits reach the listener only
 * for filterable columns.
 */
package com.belbemex.core.views.components.letterscomponent;


import com.belbemex.core.R;
import android.content.Context;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.models.components.letterscomponent.HeaderStyle;
import com.belbemex.core.models.components.letterscomponent.LettersColumn;
import com.belbemex.core.models.components.letterscomponent.Row;
import com.belbemex.core.models.components.letterscomponent.RowsStyle;
import com.rentavan.grids.core.Column;
import com.rentavan.grids.core.ColumnSpec;

import java.util.List;

import unnamed.ColumnDataType;
import unnamed.LetterSelectListener;

public class LettersColumnSpec implements ColumnSpec {
    private Integer width;
    protected Column.Callback callback;
    private final CharSequence identifier;
    private List<Row> rows;
    private FilterListener filterListener;
    private LetterSelectListener letterListener;
    private String filterText;
    private HeaderStyle headerStyle;
    private RowsStyle rowsStyle;
    private Integer headerHeight;
    private HeaderTitleListener headerBinder;
    /**
     * Last header holder the grid bound; setters use it to restyle the visible header without
     * waiting for a rebind.
     */
    private LettersHeaderViewHolder headerHolder;
    /**
     * Last row holder bound; setRowsStyle and requestClear reach only this one row directly, and
     * other rows pick the change up on their next bind.
     */
    private LettersRowViewHolder rowHolder;
    private boolean filterable;
    private boolean sortable;
    /**
     * Once requestClear has set it, each later bind of a header or row clears that holder again.
     */
    private boolean clearRequested;
    private ColumnDataType dataType = ColumnDataType.STRING;

    public LettersColumnSpec(LettersColumn columnSpec, List<Row> rows, HeaderTitleListener singleHeaderBinder, Integer width) {
        identifier = columnSpec.getColumnIdentifier();
        this.rows = rows;
        filterable = columnSpec.isFilterable();
        sortable = columnSpec.isSortable();
        headerBinder = singleHeaderBinder;
        this.width = width;
        // Replaces the STRING default with the type taken from the column's label; the header uses
        // it to set up its search mode.
        dataType = ColumnDataType.fromLabel(columnSpec.getDataType());
    }

    @Override
    public int getHeaderItemViewType() {
        return R.id.lettersHeaderCell;
    }

    @Override
    public int getItemViewType(int position) {
        return R.id.lettersRowCell;
    }

    @Override
    public Integer getWidth() {
        return width;
    }

    public List<Row> getRows() {
        return rows;
    }

    @Override
    public boolean hasHeader() {
        // A column without an identifier gets no header; displayValueAt also looks values up by
        // this identifier.
        return identifier != null;
    }

    public RowsStyle getRowsStyle() {
        return rowsStyle;
    }

    @Override
    public void initialize(Column.Callback callback) {
        this.callback = callback;
    }

    /**
     * Returns null for a null or empty row list so the cell shows no text; otherwise it reads the
     * row's value keyed by the column identifier.
     */
    private CharSequence displayValueAt(int position) {
        if (rows == null || rows.isEmpty()) return null;
        Row row = rows.get(position);
        return row.getDisplayValue(identifier.toString());
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
        if (headerHolder != null) {
            headerHolder.setHeaderHeight(headerHeight);
        }
    }

    public void setHeaderStyle(HeaderStyle headerStyle) {
        this.headerStyle = headerStyle;
        if (headerHolder != null) {
            headerHolder.setHeaderStyle(headerStyle);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
        // Header holders are recycled, so every setting is reapplied here, and the holder is kept
        // for later setter calls.
        headerHolder = (LettersHeaderViewHolder) viewHolder;
        headerHolder.setHeaderTitle(identifier);
        if (headerStyle != null) {
            headerHolder.setHeaderStyle(headerStyle);
        }
        if (headerHeight != null) {
            headerHolder.setHeaderHeight(headerHeight);
        }
        if(clearRequested){
            headerHolder.clearSearch();
        }
        headerHolder.configureFilter(filterable, dataType);
        headerHolder.configureSort(sortable, headerBinder);
        // A fresh watcher on each bind does not stack on the search box, because the holder
        // removes the one it had before adding this one.
        headerHolder.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (filterListener != null) {
                    // A shorter text than the previous one means characters were removed
                    boolean isDeleting = filterText != null && filterText.length() > s.length();
                    // Stored only while a listener is set, so the deletion check compares against
                    // the last reported text; e.g. going from "abc" to "ab" gives 3 > 2, a
                    // deletion, while the first edit has no previous text and counts as typing.
                    LettersColumnSpec.this.filterText = s.toString();
                    filterListener.onFilterChanged(s, LettersColumnSpec.this.identifier.toString(), isDeleting);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Flags the clear for future binds and also clears whichever header and row holders are
     * already bound.
     */
    public void requestClear() {
        this.clearRequested = true;
        if(rowHolder != null){
            rowHolder.clearSelection();
        }
        if(headerHolder != null){
            headerHolder.clearSearch();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Row cells share one view type, so the holder is cast directly and the position doubles
        // as the row index.
        rowHolder = (LettersRowViewHolder) viewHolder;
        CharSequence sequence = displayValueAt(position);
        rowHolder.setRowText(sequence);
        rowHolder.setRowIndex(position);
        rowHolder.setLetterListener(letterListener);

        if(clearRequested){
            rowHolder.clearSelection();
        }
        if (rowsStyle != null) {
            rowHolder.setRowStyle(rowsStyle);
            // Alternates backgrounds by position: rows 0, 2, 4 take the table background colour
            // and rows 1, 3 the zebra colour; a parsed value of 0 leaves the cell's background as
            // it was.
            int zebraColor = position % 2 == 0
                    ? ValueParser.parseColor(rowsStyle.getTableBackgroundColour())
                    : ValueParser.parseColor(rowsStyle.getZebraColour());
            if (zebraColor != 0) {
                rowHolder.getCellLayout().setBackgroundColor(zebraColor);
            }
        }
    }

    public void setFilterListener(FilterListener filterListener) {
        // Non-filterable columns drop the listener, so typing in their header reports nothing.
        if (filterable) {
            this.filterListener = filterListener;
        }
    }

    public void setLetterListener(LetterSelectListener letterListener) {
        this.letterListener = letterListener;
    }

    @Override
    public Parcelable createParcelable() {
        return null;
    }

    @Override
    public void onColumnAdded(Context context) {

    }

    @Override
    public void restoreState(Parcelable parcelable) {

    }

    @Override
    public void saveState(Parcelable parcelable) {

    }

    public void setRows(List<Row> rows) {
        // Only swaps the list; cells show the new values when the grid next binds them.
        this.rows = rows;
    }

    public HeaderStyle getHeaderStyle() {
        return headerStyle;
    }

    public interface HeaderTitleListener {
        void onHeaderTitleReady(TextView titleTextView);
    }

    public void setRowsStyle(RowsStyle rowsStyle) {
        this.rowsStyle = rowsStyle;
        if (rowHolder != null) {
            rowHolder.setRowStyle(rowsStyle);
        }
    }

    public String getFilterText() {
        return filterText;
    }

    /**
     * Does nothing before a header has been bound.
     */
    public void setFilterEnabled(boolean isFilterAreaVisible) {
        if (headerHolder != null) {
            headerHolder.setSearchEnabled(isFilterAreaVisible);
        }
    }

    public interface FilterListener {
        void onFilterChanged(CharSequence filterText, String columnIdentifier, boolean isDeleting);
    }

    public void resetSearch() {
        if (headerHolder != null) {
            headerHolder.resetSearch();
        }
    }

}
