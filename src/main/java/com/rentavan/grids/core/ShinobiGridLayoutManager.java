/*
 * Lays out a RecyclerView grid with a fixed list of columns and scrolls it horizontally always,
 * and vertically only when built with the vertical flag. A layout pass first measures the padded
 * space. It then picks one uniform row height and column width, or none, and chooses a start item
 * and offsets from the saved scroll anchor. Next it scraps the attached views, has
 * GridLayoutFiller place items, and finally scrolls back to close any gap left at the end edges.
 * Scroll requests go to GridScroller with the same LayoutState, column count and anchor, and
 * OffscreenViewRecycler handles recycling. The size settings and the anchor survive through
 * SavedState.
 */
package com.rentavan.grids.core;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

class ShinobiGridLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Mutable per-pass state, created once and reset in place, then handed to the filler and the
     * scroller.
     */
    static class LayoutState {
        int startPosition;
        int rowCount;
        int availableHeight;
        /**
         * Null means no uniform row height applies, and rowCount is filled in instead;
         * resolvedColumnWidth and columnCount work the same way.
         */
        Integer resolvedRowHeight;

        int availableWidth;
        Integer resolvedColumnWidth;
        int columnCount;

        int mainStart; // vertical edge the layout starts from
        int crossStart; // horizontal edge the layout starts from

        // 1 lays out from the top-left edges, -1 from the bottom-right edges
        int direction;

        /**
         * Offsets from mainStart and crossStart; after filling, onLayoutChildren reads start plus
         * offset as the edge the items reached.
         */
        int mainOffset;
        int crossOffset;

        /**
         * One iterator is shared, so each iterate call restarts the same object.
         */
        private ItemPositionIterator itemIterator = new ItemPositionIterator();

        ItemPositionIterator iterate(int rows, int columns, int xOffset) {
            itemIterator.start(direction, rows, columns, xOffset);
            return itemIterator;
        }

        /**
         * Clears everything except startPosition, and leaves direction at 0; prepareLayoutState
         * always sets both again afterwards.
         */
        void reset() {
            mainStart = mainOffset = 0;
            direction = rowCount = availableHeight = crossOffset = availableWidth = columnCount =
                    crossStart = 0;
            resolvedRowHeight = resolvedColumnWidth = null;
        }
    }

    /**
     * The write order in writeToParcel must match the read order in the Parcel constructor field
     * for field.
     */
    static class SavedState implements Parcelable {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        Integer defaultRowHeight;
        Integer defaultColumnWidth;
        int minimumRowHeight;
        int minimumColumnWidth;

        int anchorPosition;
        int anchorOffset;
        int anchorExtent;
        /**
         * Stored as 1 or 0 for the parcel; on restore only 1 counts as true.
         */
        int anchorFromStart;

        SavedState() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // writeValue is used for the Integer fields so that a null default is kept through the
            // parcel.
            out.writeValue(defaultRowHeight);
            out.writeValue(defaultColumnWidth);
            out.writeInt(minimumRowHeight);
            out.writeInt(minimumColumnWidth);
            out.writeInt(anchorPosition);
            out.writeInt(anchorOffset);
            out.writeInt(anchorExtent);
            out.writeInt(anchorFromStart);
        }

        SavedState(Parcel in) {
            defaultRowHeight = (Integer) in.readValue(Integer.class.getClassLoader());
            defaultColumnWidth = (Integer) in.readValue(Integer.class.getClassLoader());
            minimumRowHeight = in.readInt();
            minimumColumnWidth = in.readInt();
            anchorPosition = in.readInt();
            anchorOffset = in.readInt();
            anchorExtent = in.readInt();
            anchorFromStart = in.readInt();
        }
    }

    /**
     * This anchor is shared with the scroller, which updates it during scrolls and
     * scrollToPosition.
     */
    private final ScrollAnchor anchor = new ScrollAnchor();
    private final GridLayoutFiller.FillResult layoutResult = new GridLayoutFiller.FillResult();
    /**
     * Scratch rect, overwritten on each measureChildWithDecorations call.
     */
    private final Rect decorationInsets = new Rect();
    private final GridScroller scrollHandler = new GridScroller(this);
    private final ColumnCalculatorFactory layoutHelper = new ColumnCalculatorFactory();
    private final GridLayoutFiller itemLayouter;
    private final OffscreenViewRecycler viewRecycler;
    private final List<Column> columns;

    private LayoutState layoutState;
    private ColumnWidthCalculator columnCalculator;
    private Integer defaultRowHeight;
    private Integer defaultColumnWidth;
    private int minimumRowHeight;
    private int minimumColumnWidth;
    private boolean vertical;

    ShinobiGridLayoutManager(boolean vertical, List<Column> columns) {
        this.itemLayouter = new GridLayoutFiller(this, this.layoutHelper, columns);
        this.viewRecycler = new OffscreenViewRecycler(this);
        this.vertical = vertical;
        this.columns = columns;
    }

    /**
     * Saves a valid anchor as it is; otherwise it builds one from the first attached child, using
     * its decorated top as the offset and its decorated left as the extent.
     */
    private void saveState(SavedState savedState) {
        savedState.defaultRowHeight = this.defaultRowHeight;
        savedState.minimumRowHeight = this.minimumRowHeight;
        savedState.defaultColumnWidth = this.defaultColumnWidth;
        savedState.minimumColumnWidth = this.minimumColumnWidth;
        if (this.anchor.isValid()) {
            savedState.anchorPosition = this.anchor.position;
            savedState.anchorOffset = this.anchor.offset;
            savedState.anchorExtent = this.anchor.extent;
            savedState.anchorFromStart = (this.anchor.fromStart) ? 1 : 0;
            return;
        }
        View view = getChildAt(0);
        if (view != null) {
            savedState.anchorPosition = getPosition(view);
            savedState.anchorOffset = getDecoratedTop(view);
            savedState.anchorExtent = getDecoratedLeft(view);
            savedState.anchorFromStart = 1;
        } else {
            // With no children the position is NO_POSITION, and the range check in
            // prepareLayoutState rejects it after a restore.
            savedState.anchorPosition = RecyclerView.NO_POSITION;
            savedState.anchorOffset = 0;
            savedState.anchorExtent = 0;
            savedState.anchorFromStart = 1;
        }
    }

    private void restoreState(SavedState savedState) {
        this.defaultRowHeight = savedState.defaultRowHeight;
        this.minimumRowHeight = savedState.minimumRowHeight;
        this.defaultColumnWidth = savedState.defaultColumnWidth;
        this.minimumColumnWidth = savedState.minimumColumnWidth;
        this.anchor.position = savedState.anchorPosition;
        this.anchor.offset = savedState.anchorOffset;
        this.anchor.extent = savedState.anchorExtent;
        this.anchor.fromStart = savedState.anchorFromStart == 1;
    }

    /**
     * False when both insets are zero, since there is nothing to subtract, and also when the
     * insets reach or pass the spec size. Example: size 100 with 8 and 8 gives 16 < 100, so true.
     */
    private boolean isDecorationWithinSize(int measureSpec, int start, int end) {
        if (start == 0 && end == 0) {
            return false;
        }
        return start + end < View.MeasureSpec.getSize(measureSpec);
    }

    /**
     * Shrinks an AT_MOST or EXACTLY spec by the two insets and passes UNSPECIFIED through
     * unchanged. Example: EXACTLY 200 with insets 10 and 6 becomes EXACTLY 184.
     */
    private int adjustMeasureSpec(int spec, int start, int end) {
        if (isDecorationWithinSize(spec, start, end)) {
            int mode = View.MeasureSpec.getMode(spec);
            if (mode == View.MeasureSpec.AT_MOST || mode == View.MeasureSpec.EXACTLY) {
                int size = View.MeasureSpec.getSize(spec) - start - end;
                return View.MeasureSpec.makeMeasureSpec(size, mode);
            }
        }
        return spec;
    }

    /**
     * True when every column fits in the available width. It uses the fixed widths when no uniform
     * width was resolved, and otherwise the total at the resolved width.
     */
    private boolean isEndReached() {
        int layoutLength;
        if (this.layoutState.resolvedColumnWidth == null) {
            layoutLength =
                    this.columnCalculator.totalFixedWidth(this.columns);
        } else {
            layoutLength =
                    this.columnCalculator.totalWidth(this.layoutState.resolvedColumnWidth, this.columns);
        }
        return this.layoutState.availableWidth >= layoutLength;
    }

    /**
     * Restarts at item 0, laying out forward from the top-left with no offsets; the sizes from
     * prepareLayoutState are kept.
     */
    private void resetLayoutState() {
        this.layoutState.startPosition = 0;
        this.layoutState.direction = 1;
        this.layoutState.mainOffset = 0;
        this.layoutState.crossOffset = 0;
    }

    private void ensureLayoutState() {
        if (this.layoutState == null) {
            this.layoutState = new LayoutState();
        }
    }

    /**
     * layoutState must already exist, because it is passed to the factory; the calculator is built
     * only once.
     */
    private void ensureColumnCalculator() {
        if (this.columnCalculator == null) {
            this.columnCalculator = this.layoutHelper.create(this.layoutState, this.columns);
        }
    }

    /**
     * Each of these package methods hands one recycling pass to OffscreenViewRecycler.
     */
    void cacheViewHolder(RecyclerView.Recycler recycler) {
        this.viewRecycler.recycleLeftViews(recycler);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return this.vertical;
    }

    void recycleViewHolder(RecyclerView.Recycler recycler) {
        this.viewRecycler.recycleRightViews(recycler);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // -2 is WRAP_CONTENT for both width and height.
        return new RecyclerView.LayoutParams(-2, -2);
    }

    Integer getDefaultColumnWidth() {
        return this.defaultColumnWidth;
    }

    Integer getDefaultRowHeight() {
        return this.defaultRowHeight;
    }

    int getMinimumColumnWidth() {
        return this.minimumColumnWidth;
    }

    int getMinimumRowHeight() {
        return this.minimumRowHeight;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no columns, or state.getItemCount() at zero, there is nothing to place. All views are recycled
        // and the pass ends.
        if (this.columns.size() < 1 || state.getItemCount() == 0) {
            // Recycles every view so that none from the earlier data are left on screen.
            removeAndRecycleAllViews(recycler);
            return;
        }
        ensureLayoutState();
        ensureColumnCalculator();
        // Reset comes before prepareLayoutState so that fields from the last pass, such as
        // rowCount or columnCount, don't carry over.
        this.layoutState.reset();
        prepareLayoutState(this.anchor, state);
        // Attached views are scrapped before filling, so the filler can take them back from the
        // recycler.
        detachAndScrapAttachedViews(recycler);
        fillLayout(recycler, state, this.layoutState, this.columns.size(), this.layoutResult);
        int bottomRow = this.layoutState.mainStart + this.layoutState.mainOffset;
        int lastColumn = this.layoutState.crossStart + this.layoutState.crossOffset;
        // Forward fill: if the content ends short of the bottom padding edge, it scrolls by the
        // negative gap to pull the content down. Example: height 1000, padding 0 and content
        // ending at 800 give an overhang of 200 and scrollVertically(-200). The same is then done
        // for the right edge.
        if (this.layoutState.direction == 1) {
            int overhang = getHeight() - getPaddingBottom() - bottomRow;
            if (overhang > 0) {
                this.scrollHandler.scrollVertically(-overhang, recycler, state, this.layoutState, this.columns.size());
            }
            overhang = getWidth() - getPaddingRight() - lastColumn;
            if (overhang > 0) {
                this.scrollHandler.scrollHorizontally(-overhang, recycler, state, this.layoutState, this.columns.size());
            }
            return;
        }
        // Reverse fill: the edge reached lies at the top, and any positive distance below the top
        // padding is scrolled away. The topRow variable is reused for the left edge.
        int topRow = bottomRow - getPaddingTop();
        if (topRow > 0) {
            this.scrollHandler.scrollVertically(topRow, recycler, state, this.layoutState, this.columns.size());
        }
        topRow = lastColumn - getPaddingLeft();
        if (topRow > 0) {
            this.scrollHandler.scrollHorizontally(topRow, recycler, state, this.layoutState, this.columns.size());
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Parcelables of any other type are ignored.
        if (state instanceof SavedState) {
            restoreState((SavedState) state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState savedState = new SavedState();
        saveState(savedState);
        return savedState;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return this.scrollHandler.scrollHorizontallyWithAnchor(dx, recycler, state, this.layoutState, this.columns.size(), this.anchor);
    }

    @Override
    public void scrollToPosition(int position) {
        this.scrollHandler.scrollToItem(position, getItemCount(), this.columns.size(), this.anchor);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return this.scrollHandler.scrollVerticallyWithAnchor(dy, recycler, state, this.layoutState, this.columns.size(), this.anchor);
    }

    /**
     * Each size setter calls requestLayout, so the new value takes effect in the next layout pass.
     */
    void setDefaultColumnWidth(Integer width) {
        this.defaultColumnWidth = width;
        requestLayout();
    }

    void setDefaultRowHeight(Integer height) {
        this.defaultRowHeight = height;
        requestLayout();
    }

    void setMinimumColumnWidth(int minimumColumnWidth) {
        this.minimumColumnWidth = minimumColumnWidth;
        requestLayout();
    }

    void setMinimumRowHeight(int minimumRowHeight) {
        this.minimumRowHeight = minimumRowHeight;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        this.scrollHandler.smoothScrollToPosition(recyclerView, state, position, this.columns.size());
    }

    /**
     * True when rows have no uniform height, or when all rows fit at that height. Example: 5 rows
     * of 100 in an available height of 600 gives 500 ≤ 600, so true.
     */
    private boolean shouldFillStart(RecyclerView.State state) {
        if (this.layoutState.resolvedRowHeight == null) {
            return true;
        }
        return this.layoutState.availableHeight >= GridMath.getRowCount(state.getItemCount(), this.columns.size()) * this.layoutState.resolvedRowHeight;
    }

    /**
     * An explicit default width wins. Otherwise the minimum width is used only when rowsNeeded at
     * that width stays within the column count. Null means no uniform width. The ensure calls let
     * this run before the first layout.
     */
    Integer getDefaultColumnWidthFor(int layoutWidth) {
        ensureLayoutState();
        ensureColumnCalculator();
        if (this.defaultColumnWidth != null) {
            return this.defaultColumnWidth;
        }
        if (this.minimumColumnWidth > 0) {
            int count = this.columns.size();
            if (this.columnCalculator.rowsNeeded(layoutWidth, this.minimumColumnWidth, this.columns) <= count) {
                return this.minimumColumnWidth;
            }
        }
        return null;
    }

    /**
     * The anchor's row is held in lastPosition and its column in toPosition. When all rows fit,
     * layout starts at the first or last row in the anchor's column, keeping only the horizontal
     * extent. When all columns fit, it starts at the first or last column in the anchor's row,
     * keeping only the vertical offset. Otherwise it starts at the anchor itself with both
     * offsets.
     */
    private void applyAnchor(ScrollAnchor anchor, RecyclerView.State state) {
        int toPosition, lastPosition, count;
        this.layoutState.direction = anchor.fromStart ? 1 : -1;
        count = this.columns.size();
        lastPosition = GridMath.getRow(anchor.position, count);
        toPosition = GridMath.getColumn(anchor.position, count);
        // Row holding the last item; a backward fill that starts in the first case begins there.
        int lastRow = GridMath.getRow(state.getItemCount() - 1, count);
        if (shouldFillStart(state)) {
            this.layoutState.startPosition =
                    anchor.fromStart ?
                            GridMath.getPosition(0, toPosition, count) :
                            GridMath.getPosition(lastRow, toPosition, count);
            this.layoutState.mainOffset = 0;
            this.layoutState.crossOffset = anchor.extent;

        } else if (isEndReached()) {
            this.layoutState.startPosition =
                    anchor.fromStart ?
                            GridMath.getPosition(lastPosition, 0, count) :
                            GridMath.getPosition(lastPosition, count - 1, count);
            this.layoutState.mainOffset = anchor.offset;
            this.layoutState.crossOffset = 0;
        } else {
            this.layoutState.startPosition = anchor.position;
            this.layoutState.mainOffset = anchor.offset;
            this.layoutState.crossOffset = anchor.extent;
        }
    }

    /**
     * Sizes are set first because the row and column resolvers, shouldFillStart and isEndReached
     * all read them.
     */
    private void prepareLayoutState(ScrollAnchor anchor, RecyclerView.State state) {
        this.layoutState.availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        this.layoutState.availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        this.layoutState.resolvedRowHeight = getDefaultRowHeightFor(state, this.layoutState.availableHeight);
        if (this.layoutState.resolvedRowHeight == null) {
            // rowCount is set only without a uniform height; otherwise it stays at the 0 set by
            // reset, and columnCount follows the same rule.
            this.layoutState.rowCount = GridMath.getRowCount(state.getItemCount(), this.columns.size());
        }
        this.layoutState.resolvedColumnWidth = getDefaultColumnWidthFor(this.layoutState.availableWidth);
        if (this.layoutState.resolvedColumnWidth == null) {
            this.layoutState.columnCount = this.columns.size();
        }
        // An anchor outside 0 to state.getItemCount()-1 is dropped. So is any anchor when the grid fits both
        // ways, and the layout restarts from item 0.
        if (anchor.isValid() && anchor.position >= 0 && anchor.position < state.getItemCount()) {
            if (shouldFillStart(state) && isEndReached()) {
                resetLayoutState();
            } else {
                applyAnchor(anchor, state);
            }
        } else {
            resetLayoutState();
        }
        // A forward pass starts from the top and left padding edges; a reverse one, with direction
        // -1 from applyAnchor, starts from the bottom and right ones.
        this.layoutState.mainStart =
                this.layoutState.direction == 1 ? getPaddingTop() : getHeight() - getPaddingBottom();
        this.layoutState.crossStart =
                this.layoutState.direction == 1 ? getPaddingLeft() : getWidth() - getPaddingRight();
    }

    void scrapViewHolder(RecyclerView.Recycler recycler) {
        this.viewRecycler.recycleBottomViews(recycler);
    }

    void fillLayout(RecyclerView.Recycler recycler, RecyclerView.State state, LayoutState layoutState, int count, GridLayoutFiller.FillResult result) {
        this.itemLayouter.fill(recycler, state, layoutState, count, result);
    }

    void recycleVisibleViews(RecyclerView.Recycler recycler) {
        this.viewRecycler.recycleTopViews(recycler);
    }

    /**
     * The listener goes to the scroller's applyUpdate.
     */
    void setPendingScroll(LayoutPassListener runnable) {
        this.scrollHandler.applyUpdate(runnable);
    }

    /**
     * Margins and decoration insets are taken off both specs before measuring; widthUsed and
     * heightUsed hold the adjusted specs, not amounts.
     */
    void measureChildWithDecorations(View child, int widthSpec, int heightSpec) {
        calculateItemDecorationsForChild(child, this.decorationInsets);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        int widthUsed = adjustMeasureSpec(widthSpec, lp.leftMargin + this.decorationInsets.left, lp.rightMargin + this.decorationInsets.right);
        int heightUsed = adjustMeasureSpec(heightSpec, lp.topMargin + this.decorationInsets.top, lp.bottomMargin + this.decorationInsets.bottom);
        child.measure(widthUsed, heightUsed);
    }

    /**
     * The scroller merges the update into this manager's own anchor.
     */
    void updateAnchor(ScrollAnchor update) {
        this.scrollHandler.adjustAnchor(this.anchor, update);
    }

    /**
     * An explicit default height wins. Otherwise the minimum height is used only if the count of
     * minimum-height rows needed to fill the height, rounded up, is no more than the grid's row
     * count. Example: 950 / 100 rounds up to 10, so the grid needs at least 10 rows. Null means no
     * uniform height.
     */
    Integer getDefaultRowHeightFor(RecyclerView.State state, int layoutHeight) {
        if (this.defaultRowHeight != null) {
            return this.defaultRowHeight;
        }
        if (this.minimumRowHeight > 0) {
            int rows = (int) Math.ceil((float) layoutHeight / (float) this.minimumRowHeight);
            if (rows <= GridMath.getRowCount(state.getItemCount(), this.columns.size())) {
                return this.minimumRowHeight;
            }
        }
        return null;
    }
}
