package com.rentavan.grids.core;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out cells row by row from layoutState.startPosition in the layout direction until the
 * height is used up or the items run out. Scratch state is kept between rows.
 */
final class GridLayoutFiller {

    private final ColumnCalculatorFactory calculatorFactory;
    private final ShinobiGridLayoutManager layoutManager;
    private final List<Column> columns;
    private FillResult fillResult = new FillResult();
    private ArrayList<View> attachedViews = new ArrayList<>();
    private SparseArray<View> viewsByPosition = new SparseArray<>();

    GridLayoutFiller(ShinobiGridLayoutManager layoutManager, ColumnCalculatorFactory calculatorFactory, List<Column> columns) {
        this.layoutManager = layoutManager;
        this.calculatorFactory = calculatorFactory;
        this.columns = columns;
    }

    /**
     * Forward placement grows each cell down and right from left/top; reverse grows it up and
     * left.
     */
    private interface ViewPlacer {
        void addView(RecyclerView.LayoutManager layoutManager, View child);
        void layoutView(RecyclerView.LayoutManager layoutManager, View child, ShinobiGridLayoutManager.LayoutState layoutState);
    }

    private static class FillParams {
        final RecyclerView.Recycler recycler;
        final ShinobiGridLayoutManager.LayoutState layoutState;
        final ViewPlacer placer;
        final int heightSpec;
        int position;
        int columnWidth;

        FillParams(RecyclerView.Recycler recycler, ShinobiGridLayoutManager.LayoutState layoutState, ViewPlacer placer, int heightSpec) {
            this.recycler = recycler;
            this.layoutState = layoutState;
            this.placer = placer;
            this.heightSpec = heightSpec;
        }
    }

    private static final ViewPlacer
        FORWARD_PLACER = new ViewPlacer() {
            @Override
            public void addView(RecyclerView.LayoutManager layoutManager, View child) {
                // Appending keeps children in the order they were filled.
                layoutManager.addView(child);
            }

            @Override
            public void layoutView(RecyclerView.LayoutManager layoutManager, View child, ShinobiGridLayoutManager.LayoutState layoutState) {
                int l = layoutState.crossStart + layoutState.crossOffset;
                int r = l + layoutManager.getDecoratedMeasuredWidth(child);
                int t = layoutState.mainStart + layoutState.mainOffset;
                int b = t + layoutManager.getDecoratedMeasuredHeight(child);
                layoutManager.layoutDecorated(child, l, t, r, b);
            }
    },
    REVERSE_PLACER = new ViewPlacer() {
        @Override
        public void addView(RecyclerView.LayoutManager layoutManager, View child) {
            // Inserting at index 0 keeps children in ascending position order while filling
            // towards the start.
            layoutManager.addView(child, 0);
        }

        @Override
        public void layoutView(RecyclerView.LayoutManager layoutManager, View child, ShinobiGridLayoutManager.LayoutState layoutState) {
            // Here left and top mark the cell's right and bottom edges.
            int r = layoutState.crossStart + layoutState.crossOffset;
            int l = r - layoutManager.getDecoratedMeasuredWidth(child);
            int b = layoutState.mainStart + layoutState.mainOffset;
            int t = b - layoutManager.getDecoratedMeasuredHeight(child);
            layoutManager.layoutDecorated(child, l, t, r, b);
        }
    };

    /**
     * 1 is towards the end and -1 towards the start; any other value, including 0, throws.
     */
    private ViewPlacer getPlacer(int layoutDirection) {
        switch (layoutDirection) {
            case 1: // towards the end
                return FORWARD_PLACER;
            case -1: // towards the start
                return REVERSE_PLACER;
            default:
                throw new IllegalArgumentException("Cannot fill grid. Must have a specified layout direction.");
        }
    }

    void fill(RecyclerView.Recycler recycler,
              RecyclerView.State state,
              ShinobiGridLayoutManager.LayoutState layoutState,
              int columnCount,
              FillResult result) {

        // With no columns, or a start position outside the items, the result is 0 by 0 and the
        // layout state is left untouched.
        if (columnCount < 1 || layoutState.startPosition < 0 || layoutState.startPosition >= state.getItemCount()) {
            result.height = 0;
            result.width = 0;
            return;
        }

        // Captured so every row starts from the same width, column count and left edge, and so the
        // height used can be reported at the end.
        int initialHeight = layoutState.availableHeight;
        int initialWidth = layoutState.availableWidth;
        int initialColumns = layoutState.columnCount;
        int initialLeft = layoutState.crossStart;

        ItemPositionIterator positionIterator
                = layoutState.iterate(state.getItemCount(), columnCount, layoutState.startPosition);

        ColumnWidthCalculator widthCalculator
                = calculatorFactory.create(layoutState, columns);

        // Widths are computed once and shared by every row, indexed by column.
        int[] columnWidths = new int[columnCount];
        widthCalculator.distribute(columnWidths);

        // The size of the vertical offset extends the space to fill, so rows are still added after
        // remainingHeight reaches 0 while an offset remains.
        while (layoutState.availableHeight + Math.abs(layoutState.mainOffset) > 0 && positionIterator.hasNext()) {
            // Restore the columns and width to full
            layoutState.availableWidth = initialWidth;
            layoutState.columnCount = initialColumns;

            layoutState.crossStart = initialLeft;
            fillRow(recycler, positionIterator, layoutState, columnCount, fillResult, columnWidths);

            // fillResult is reused for every row; the caller's result is written only after the
            // loop.
            layoutState.availableHeight -= fillResult.height;

            // remainingRows is only read when there is no fixed height, so it is counted down only
            // then.
            if (layoutState.resolvedRowHeight == null) {
                layoutState.rowCount--;
            }
        }

        // Example: 600 px remaining and two 250 px rows leave 100, so 500 is reported. Width is
        // that of the last row only.
        result.height = initialHeight - layoutState.availableHeight;
        result.width = fillResult.width;

        // Runs after all rows are filled, so children end up in ascending adapter position order
        // whichever direction filled them.
        reattachViews();
    }

    void reattachViews () {
        viewsByPosition.clear();
        // Detach all child views and reattach them in order of adapter position.
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            final int position = layoutManager.getPosition(child);
            // SparseArray keeps keys sorted, so valueAt walks the views in ascending position. Two
            // children with the same position keep only the last.
            viewsByPosition.put(position, child);
        }
        for (int i = 0; i < viewsByPosition.size(); i++) {
            // Every view is detached before any is reattached; attaching each one at the end then
            // rebuilds the child order.
            layoutManager.detachView(viewsByPosition.valueAt(i));
        }
        for (int i = 0; i < viewsByPosition.size(); i++) {
            layoutManager.attachView(viewsByPosition.valueAt(i));
        }
    }

    private void fillRow(RecyclerView.Recycler recycler,
                         ItemPositionIterator positionIterator,
                         ShinobiGridLayoutManager.LayoutState layoutState,
                         int columnCount,
                         FillResult result,
                         int[] columnWidths) {

        ViewPlacer placer = getPlacer(layoutState.direction);

        Integer rowHeight;
        if (layoutState.resolvedRowHeight != null) {
            rowHeight = layoutState.resolvedRowHeight;

        } else {
            // Shares the height left among the rows left: 1000 px over 3 rows gives 333, then 333,
            // then 334. remainingRows of 0 throws ArithmeticException.
            rowHeight = layoutState.availableHeight / layoutState.rowCount;
        }

        int heightSpec = View.MeasureSpec.makeMeasureSpec(
                rowHeight,
                View.MeasureSpec.EXACTLY);

        int initialWidth = layoutState.availableWidth;

        FillParams fillParams = new FillParams(recycler, layoutState, placer, heightSpec);

        // A row stops at its last column, when the items run out, or when width plus the size of
        // the horizontal offset is used up, so it may be short of columns.
        while (layoutState.availableWidth + Math.abs(layoutState.crossOffset) > 0 && positionIterator.hasMoreInRow()) {
            int position = positionIterator.next();
            // The width is looked up by the cell's column, not its place in the row, so rows that
            // start mid-grid still get the right widths.
            fillParams.columnWidth = columnWidths[GridMath.getColumn(position, columnCount)];
            fillParams.position = position;
            layoutCell(fillParams);
        }

        result.width = initialWidth - layoutState.availableWidth;

        // Cells are measured as they are added but placed only once the whole row is known; each
        // one moves left by its measured width in the layout direction.
        for (View child : attachedViews) {
            placer.layoutView(layoutManager, child, layoutState);
            layoutState.crossStart += (layoutManager.getDecoratedMeasuredWidth(child) * layoutState.direction);
        }

        layoutState.mainStart += (rowHeight * layoutState.direction);
        // Each row restarts at the start position's column, not column 0, e.g. start position 6
        // with 4 columns restarts every row at column 2.
        positionIterator.advanceRow(GridMath.getColumn(layoutState.startPosition, columnCount));
        // Cleared so the next row places only its own views.
        attachedViews.clear();

        result.height = rowHeight;
    }

    private void layoutCell(FillParams fillParams) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                fillParams.columnWidth,
                View.MeasureSpec.EXACTLY);

        // This triggers column.onBindViewHolder
        View child = fillParams.recycler.getViewForPosition(fillParams.position);

        // Add the view at the end or the start, depending on the layout direction.
        fillParams.placer.addView(layoutManager, child);

        // Exact specs force each cell to its column width and row height, whatever it asks for.
        layoutManager.measureChildWithDecorations(child, widthSpec, fillParams.heightSpec);
        attachedViews.add(child);

        fillParams.layoutState.availableWidth -= fillParams.columnWidth;

        // With a default width the fallback strategy ignores remainingColumns, so it is not
        // counted down.
        if (fillParams.layoutState.resolvedColumnWidth == null) {
            fillParams.layoutState.columnCount--;
        }
    }


    /**
     * Pixels used by a whole fill or by a single row.
     */
    static class FillResult {
        int width;
        int height;
    }
}
