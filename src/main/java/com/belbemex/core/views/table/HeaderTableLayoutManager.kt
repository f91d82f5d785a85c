/*
 * Lays out a RecyclerView's items as a row-major grid of columnCount columns. The first
 * headerRowCount rows are headers that can stay pinned at the top, and column 0 can stay pinned at
 * the left. Views live in a position-keyed cache. Adapter change callbacks only mark cached views
 * for removal or rebinding, and onLayoutChildren applies those marks before recomputing column
 * widths and laying out the filled rows again. Vertical scrolling runs through scrollContent,
 * which clamps the delta at top and bottom, shifts children, recycles rows that left the screen
 * and fills newly exposed rows. Horizontal scrolling only shifts children within the measured
 * content width, and elevation is reapplied after each scroll so pinned cells sit above scrolled
 * ones.
 */
package com.belbemex.core.views.table

import android.graphics.Rect
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.View
import androidx.core.util.forEach
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.Recycler
import com.belbemex.corex.helpers.logMessage
import androidx.core.view.ViewCompat
import unnamed.iterator
import androidx.core.util.putAll
import unnamed.toPixelsInt

/**
 * columnCount is used as a divisor throughout, so it must be at least one; with headerRowCount 0
 * there are no header rows to pin.
 */
open class HeaderTableLayoutManager(private val columnCount: Int,
                               private val columnSpacing: ColumnSpacing,
                               private val headerRowCount: Int,
                               private val stickyHeaders: Boolean,
                               private val stickyFirstColumn: Boolean)
    : RecyclerView.LayoutManager() {

    /**
     * Elevation step added for each pinned direction, so a header cell in a pinned first column
     * gets twice this value.
     */
    private val spacing = 4.toPixelsInt()

    /**
     * Position-to-view cache of every view fetched from the recycler, including views measured but
     * not yet added as children; only views in here are offset, elevated or recycled.
     */
    private val visibleViews = SparseArray<View>()
    private val removalViews = SparseArray<View>() // cache of currently cached cells for removal (only one cell per position is stored in visibleViews)
    private val scrapViews = SparseArray<View>() // cache of currently cached cells for rebinding
    /**
     * Set by computeTopBoundary when the last clamp aligned the first row (or the first content
     * row under sticky headers) with its resting place; it suppresses the bottom clamp and the
     * header elevation.
     */
    private var reachedTop = false

    /**
     * Horizontal scroll amount, kept between 0 and contentWidth - width by scrollHorizontallyBy.
     */
    private var scrollOffsetX: Int = 0
    private var bufferHeight: Int = 0

    /**
     * Range of rows currently laid out, -1 before the first layout; firstFilledRow only ever
     * receives a content row, never a header row.
     */
    private var firstFilledRow: Int = -1
    private var lastFilledRow: Int = -1

    /**
     * Pixel width per column index; layout reads a missing entry as width 0.
     */
    private val columnWidths = SparseIntArray()

    private var contentWidth = 0

    /**
     * Row-major mapping: with 3 columns, column 1 of row 2 is position 7, and toColumnRow inverts
     * it.
     */
    private fun indexOf(column: Int, row: Int): Int {
        return column + row * columnCount
    }

    private fun toColumnRow(position: Int): Pair<Int, Int> {
        return Pair(position % columnCount, position / columnCount)
    }

    /**
     * Column 0 is skipped when pinned, so it stays where layoutDecoratedWithMargins placed it.
     */
    override fun offsetChildrenHorizontal(dx: Int) {
        visibleViews.forEach { position, view ->
            val columnRow = toColumnRow(position)
            val column = columnRow.first

            if (!stickyFirstColumn || column != 0)
                view.offsetLeftAndRight(dx)
        }
    }

    /**
     * Header positions are skipped when headers are sticky; e.g. 1 header row and 4 columns leaves
     * positions 0 to 3 in place.
     */
    override fun offsetChildrenVertical(dy: Int) {
        visibleViews.forEach { position, view ->
            if (!stickyHeaders || position >= headerRowCount * columnCount)
                view.offsetTopAndBottom(dy)
        }
    }

    /**
     * Structural changes make every cached position unreliable, so this and the add, move and
     * remove callbacks queue the whole cache instead of shifting entries.
     */
    override fun onItemsChanged(recyclerView: RecyclerView) {
        // mark all visible views for removal on the next layout pass
        removalViews.putAll(visibleViews)
    }

    override fun onItemsUpdated(recyclerView: RecyclerView, positionStart: Int, itemCount: Int) {
        /**
         * Moves the visible views of affected positions to be rebound later in onLayoutChildren
         */

        (positionStart..(positionStart + itemCount - 1)).forEach { i ->
            val view = visibleViews.get(i)
            // Positions without a cached view have nothing to rebind and are fetched fresh when
            // laid out; an itemCount of zero gives an empty range.
            if (view != null) {
                scrapViews.put(i, view)
            }
        }
    }

    override fun onItemsAdded(recyclerView: RecyclerView, positionStart: Int, itemCount: Int) {
        removalViews.putAll(visibleViews)
    }

    override fun onItemsMoved(recyclerView: RecyclerView, from: Int, to: Int, itemCount: Int) {
        removalViews.putAll(visibleViews)
    }

    override fun onItemsRemoved(recyclerView: RecyclerView, positionStart: Int, itemCount: Int) {
        removalViews.putAll(visibleViews)
    }

    /**
     * The returned value is the distance actually consumed after clamping in scrollContent.
     */
    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State?): Int {
        return scrollContent(dy, recycler)
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State?): Int {
        // When all columns fit and the request is not leftward, nothing scrolls and the offset is
        // reset to 0 without moving children.
        if (dx >= 0 && contentWidth <= width) {
            scrollOffsetX = 0

            updateStickyElevation()

            return 0
        } else {
            var updatedDx = dx

            // Clamp to 0..contentWidth - width; e.g. offset 100, contentWidth 1500, width 1000 and
            // dx 450 give 400, ending at 500.
            if (scrollOffsetX + updatedDx < 0)
                updatedDx = -scrollOffsetX
            else if (scrollOffsetX + updatedDx > contentWidth - width)
                updatedDx = contentWidth - width - scrollOffsetX

            scrollOffsetX += updatedDx
            offsetChildrenHorizontal(-updatedDx)

            // Elevation depends on scrollOffsetX, so it is refreshed after the offset changes.
            updateStickyElevation()

            return updatedDx
        }
    }

    //region Layout
    override fun onLayoutChildren(recycler: Recycler, state: RecyclerView.State?) {
        // remove invalidated positions from the visible views cache
        removalViews.forEach { position, _ ->
            removeAndRecycleView(recycler, position)
        }
        // Cleared only after the loop so iteration is not disturbed; removeAndRecycleView also
        // drops each position from scrapViews, so removed positions are not rebound below.
        removalViews.clear()

        // rebind updated but visible position
        scrapViews.forEach { position, view ->
            recycler.bindViewToPosition(view, position)
        }
        // Rebinding updates the existing view, so it keeps its cache slot and attachment.
        scrapViews.clear()
        // Widths must be ready before any row is laid out, because layoutRow and measureCell read
        // columnWidths.
        updateColumnWidths(recycler)

        // if the horizontal scroll offset is beyond bounds, reset it
        if (contentWidth - scrollOffsetX < width) {
            // E.g. contentWidth 1200, offset 400 and width 1000 leave a 200 px gap on the right,
            // so children shift back by 400 and the offset returns to 0.
            val dx = scrollOffsetX
            scrollOffsetX = 0
            offsetChildrenHorizontal(dx)
        }

        // relayout the previously filled rows, if there are any
        if (firstFilledRow >= 0 && lastFilledRow >= 0) {
            // Rows pushed below the screen are trimmed first and lastFilledRow updated, so the
            // loop below covers only rows still on screen.
            recycleBottomRows(recycler)

            // Rows restart at the previous top of the first filled row, keeping the vertical
            // scroll position; with no cached view there, layout starts at 0.
            var startY = visibleViews.get(indexOf(0, firstFilledRow))?.let { view ->
                getViewTop(view)
            } ?: 0

            // Rebind visible children
            for (row in firstFilledRow..lastFilledRow) {
                // Heights are measured again, so changed content moves the rows below it.
                val rowHeight = layoutRow(recycler, row, startY)
                startY += rowHeight
            }

            // Header rows are laid out again from y 0 after the content, so they stay pinned at
            // the top regardless of vertical scroll.
            if (stickyHeaders) {
                var headerStartY = 0
                for (row in 0..headerRowCount - 1) {
                    val rowHeight = layoutRow(recycler, row, headerStartY)
                    headerStartY += rowHeight
                }
            }

            // Views fetched for measuring but never attached go back to the recycler.
            recycleDetachedViews(recycler)

            // update scroll position
            scrollContent(0, recycler)
        }

        // fill potential gap at bottom
        fillBelow(recycler)

        // Elevation is applied to the final set of views, including any created by the fills
        // above.
        updateStickyElevation()

        logViewCache()
    }

    /**
     * Overrides should fill columnWidths for every column and set contentWidth, since a missing
     * entry is read as width 0.
     */
    open fun updateColumnWidths(recycler: RecyclerView.Recycler) {
        when (columnSpacing) {
            ColumnSpacing.EqualColumns -> {
                distributeEqualWidths()
            }
            is ColumnSpacing.MeasuredColumns -> {
                measureColumnsFromContent(recycler, columnSpacing)
            }
        }
    }

    private fun distributeEqualWidths() {
        // Integer division drops the remainder, e.g. 1000 over 3 columns gives 333 each, yet
        // contentWidth is set to the full 1000, so horizontal scrolling consumes nothing.
        val width = width / columnCount
        for (column in 0..columnCount - 1) {
            columnWidths.put(column, width)
        }

        contentWidth = this.width
    }

    /**
     * Only header rows and the first maxMeasuredContentRows content rows are measured,
     * unconstrained; each column takes its widest cell, with header cells at full width and
     * content cells clipped to maxContentWidth. E.g. maxContentWidth 220, content cells 180 and
     * 300 and a header of 250 give the column 250.
     */
    private fun measureColumnsFromContent(recycler: RecyclerView.Recycler, columnSpacing: ColumnSpacing.MeasuredColumns) {
        // Widths are rebuilt from zero each pass, so columns can shrink when content does.
        columnWidths.clear()
        contentWidth = 0

        val count = itemCount
        for (position in 0..count - 1) {
            val columnRow = toColumnRow(position)
            val column = columnRow.first
            val row = columnRow.second

            // Positions are row-major, so the first position past the row limit ends the scan.
            if (row >= headerRowCount + columnSpacing.maxMeasuredContentRows)
                break

            val view = getOrCreateView(recycler, position)
            val outRect = Rect()
            // Decoration insets are refreshed before measuring because getViewWidth includes them.
            calculateItemDecorationsForChild(view, outRect)
            view.measure(View.MeasureSpec.makeMeasureSpec(this.width, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(this.height, View.MeasureSpec.UNSPECIFIED))

            val columnWidth = columnWidths.get(column, 0)
            val viewWidth = getViewWidth(view)

            // content is clipped to max width
            val updatedWidth = when {
                row < headerRowCount || viewWidth <= columnSpacing.maxContentWidth -> viewWidth
                else -> columnSpacing.maxContentWidth
            }

            val width = if (columnWidth < updatedWidth) updatedWidth else columnWidth
            columnWidths.put(column, width)
        }
        contentWidth = columnWidths.iterator().asSequence().sum()
        // With a primary column, spare width goes to column 0 so the columns span the full view.
        if (columnSpacing.hasPrimaryColumn && contentWidth < width)
            adjustFirstColumnWidth()

        // Views created only for measuring were never attached, so they are recycled rather than
        // kept in the cache.
        recycleDetachedViews(recycler)
    }

    private fun adjustFirstColumnWidth() {
        // E.g. width 1000, contentWidth 800 and column 0 at 200 make column 0 400 and contentWidth
        // 1000.
        val width = columnWidths.get(0) + (width - contentWidth)
        columnWidths.put(0, width)
        contentWidth = this.width
    }

    /**
     * Lays out new visible rows when scrolling down
     */
    private fun fillBelow(recycler: Recycler) {
        val maxY = height
        // Rounded up so that a last partial row is counted too.
        val rowCount = (itemCount + columnCount - 1) / columnCount
        // Starts below column 0's cell of the last filled row; before any layout lastFilledRow is
        // -1, no view is found and filling starts at y 0 from row 0.
        var startY = visibleViews.get(indexOf(0, lastFilledRow))?.let { view ->
            getViewBottom(view)
        } ?: 0

        // Nothing to add when the last filled row already reaches past the bottom edge.
        if (lastFilledRow >= 0 && startY > maxY)
            return

        for (row in lastFilledRow + 1..rowCount - 1) {
            // use row layout method for rows
            val rowHeight = layoutRow(recycler, row, startY)
            startY += rowHeight

            // Stops after the first row crossing the bottom, so one partly visible row is added.
            if (startY > maxY)
                break
        }
    }

    /**
     * Lays out new visible rows when scrolling up
     */
    private fun fillAbove(recycler: Recycler) {
        // Anchored at the top of the first filled row; rows are built upward from there.
        var endY = visibleViews.get(indexOf(0, firstFilledRow))?.let { view ->
            getViewTop(view)
        } ?: 0

        // If that row already starts above the top edge, the space above is covered.
        if (firstFilledRow >= 0 && endY < 0)
            return

        // rows are laid out bottom to top, ending at endY
        for (row in ((if (stickyHeaders) headerRowCount else 0) until firstFilledRow).reversed()) {
            // The row is measured before placement because its bottom edge is fixed and its top
            // depends on the tallest cell.
            var rowHeight = 0

            // bind and measure cells
            for (column in 0..columnCount - 1) {
                val position = indexOf(column, row)
                if (position >= itemCount)
                    break

                val view = getOrCreateView(recycler, position)
                val cellData = measureCell(view, column)
                val cellHeight = cellData.second
                if (cellHeight > rowHeight)
                    rowHeight = cellHeight
            }

            // Cells are attached as children before layout; already attached ones are left alone.
            addRowViews(row, recycler)

            // layout cells
            var startX = -scrollOffsetX

            for (column in 0..columnCount - 1) {
                val position = indexOf(column, row)
                if (position >= itemCount)
                    break

                val cellWidth = columnWidths.get(column)
                val view = getOrCreateView(recycler, position)
                layoutDecoratedWithMargins(view, startX, endY - rowHeight, startX + cellWidth, endY)
                startX += cellWidth
            }

            // Non-sticky header rows can be laid out here, but firstFilledRow tracks only content
            // rows.
            if (row >= headerRowCount)
                firstFilledRow = row

            endY -= rowHeight

            // Stops once a row reaches above the top edge.
            if (endY < 0)
                break
        }
    }

    /**
     * Recycles bottom row cells when scrolling up
     */
    private fun recycleBottomRows(recycler: Recycler) {
        // Walks from the last row upward until a row starts above the bottom edge, which becomes
        // lastFilledRow; cells more than bufferHeight below the bottom are recycled on the way. A
        // missing cached view ends that row's scan at that column.
        val rowCount = (itemCount + columnCount - 1) / columnCount
        outerloop@ for (row in rowCount - 1 downTo headerRowCount) {
            for (column in 0..columnCount - 1) {
                val position = indexOf(column, row)
                val view = visibleViews.get(position) ?: break

                if (getViewTop(view) < height) {
                    lastFilledRow = row
                    break@outerloop
                }

                if (getViewTop(view) > height + bufferHeight) {
                    removeAndRecycleView(recycler, position)
                }
            }
        }
    }

    /**
     * Recycles top row cells when scrolling down
     */
    private fun recycleTopRows(recycler: Recycler) {
        // Walks from the first content row downward until a row ends below the top edge, which
        // becomes firstFilledRow, recycling cells more than bufferHeight above the top; header
        // rows are never recycled here.
        val rowCount = (itemCount + columnCount - 1) / columnCount
        outerloop@ for (row in headerRowCount..rowCount - 1) {
            for (column in 0..columnCount - 1) {
                val position = indexOf(column, row)
                val view = visibleViews.get(position) ?: break

                if (getViewBottom(view) > 0) {
                    firstFilledRow = row
                    break@outerloop
                }

                if (getViewBottom(view) < -bufferHeight) {
                    removeAndRecycleView(recycler, position)
                }
            }
        }
    }

    /**
     * Positive dy moves children up by dy, then recycles top rows and fills below; zero or
     * negative dy recycles bottom rows and fills above. After a boundary clamp both pairs run, so
     * gaps on either side are filled.
     */
    private fun scrollContent(dy: Int, recycler: Recycler): Int {
        //visual boundaries dependent on whats scrolled offscreen
        val boundaryUpdate = computeScrollDelta(dy)
        val reachedBoundary = boundaryUpdate.first
        var updatedDy = boundaryUpdate.second

        if (updatedDy != 0)
            offsetChildrenVertical(-updatedDy)

        if (updatedDy <= 0 || reachedBoundary) {
            recycleBottomRows(recycler)
        }

        if (updatedDy > 0 || reachedBoundary) {
            recycleTopRows(recycler)
        }

        if (updatedDy <= 0 || reachedBoundary) {
            fillAbove(recycler)
        }

        if (updatedDy > 0 || reachedBoundary) {
            fillBelow(recycler)
        }

        // sometimes our recycleTop recycles all visible cells and we need to position them again after new cells are layed out
        if (!reachedTop && reachedBoundary) {
            // The top is checked again against the rows just filled, and the extra offset is
            // applied only if the top is now reached.
            updatedDy = computeTopBoundary(updatedDy).second
            if (reachedTop)
                offsetChildrenVertical(-updatedDy)
        }

        this.logMessage("updatedDy: ${updatedDy}, reachTop: ${reachedTop}, reachBoundary: $reachedBoundary")

        logViewCache()
        updateStickyElevation()

        // Returns the delta actually scrolled, which RecyclerView treats as the consumed amount.
        return updatedDy
    }

    /**
     * Pinned cells are raised while content scrolls under them: header rows while not at the top,
     * column 0 while scrolled right; a header cell in column 0 gets 2 * spacing.
     */
    private fun updateStickyElevation() {
        visibleViews.forEach { position, view ->
            val columnRow = toColumnRow(position)
            val column = columnRow.first
            val row = columnRow.second

            var elevation = 0f
            if (stickyHeaders && !reachedTop && row < headerRowCount)
                elevation += spacing
            if (stickyFirstColumn && scrollOffsetX > 0 && column == 0)
                elevation += spacing

            ViewCompat.setElevation(view, elevation)
        }
    }

    //endregion

    /**
     * Computes the maximum scroll delta, returns true if dy was clamped to avoid scrolling past bounds
     */
    private fun computeScrollDelta(dy: Int): Pair<Boolean, Int> {
        var reachedBoundary = false
        var updatedDy = dy

        val topBoundary = computeTopBoundary(updatedDy)
        reachedBoundary = topBoundary.first
        updatedDy = topBoundary.second

        // bottom boundary update, force updatedDy so we don't scroll too far
        val lastViewBottom = visibleViews.get(itemCount - 1)?.let(::getViewBottom)
        // Applies only when the last item is cached and the top was not just reached; e.g. height
        // 1000, last bottom 1040 and dy 60 give dy 40, leaving the last row flush with the bottom.
        if (!reachedTop && lastViewBottom != null && lastViewBottom - updatedDy <= this.height) {
            updatedDy = lastViewBottom - this.height
            reachedBoundary = true
        }

        return Pair(reachedBoundary, updatedDy)
    }

    /**
     * Clamps upward scrolling so the first row, or with sticky headers the first content row,
     * stops at its resting place. Without sticky headers, first top -30 and dy -50 give dy -30,
     * putting the top at 0. With sticky headers the content top stops at the last header cell's
     * bottom: content top 90, header bottom 100 and dy -20 give dy -10.
     */
    private fun computeTopBoundary(dy: Int): Pair<Boolean, Int> {
        var reachedBoundary = false
        var updatedDy = dy
        // Reset on every call, so reachedTop reflects only the latest check.
        reachedTop = false
        val firstViewTop = visibleViews.get(0)?.let(::getViewTop)
        val viewBottom = visibleViews.get(headerRowCount * columnCount - 1)?.let(::getViewBottom)
        val contentTop = visibleViews.get(headerRowCount * columnCount)?.let(::getViewTop)
        if (!stickyHeaders && firstViewTop != null && firstViewTop - updatedDy >= 0) {
            reachedTop = true
            updatedDy = firstViewTop
            reachedBoundary = true
        } else if (stickyHeaders && contentTop != null && viewBottom != null && contentTop - updatedDy >= viewBottom) {
            reachedTop = true
            updatedDy = contentTop - viewBottom
            reachedBoundary = true
        }
        return Pair(reachedBoundary, updatedDy)
    }

    /**
     * lays out a row and returns row height
     */
    private fun layoutRow(recycler: Recycler, row: Int, startY: Int): Int {
        // Two passes: every cell is measured to find the tallest, then each is placed at its
        // column's x with that shared height, so all cells in a row line up.
        var rowHeight = 0

        // bind and measure cells
        for (column in 0..columnCount - 1) {
            val position = indexOf(column, row)
            // A partial last row stops at the final item.
            if (position >= itemCount)
                break

            val view = getOrCreateView(recycler, position)
            val cellData = measureCell(view, column)
            val cellHeight = cellData.second
            if (cellHeight > rowHeight)
                rowHeight = cellHeight
        }

        addRowViews(row, recycler)

        // layout cells
        var startX = -scrollOffsetX

        // x starts at -scrollOffsetX so new rows match the horizontal position of rows already
        // shifted.
        for (column in 0..columnCount - 1) {
            val position = indexOf(column, row)
            if (position >= itemCount)
                break

            val cellWidth = columnWidths.get(column)
            val view = getOrCreateView(recycler, position)
            layoutDecoratedWithMargins(view, startX, startY, startX + cellWidth, startY + rowHeight)
            startX += cellWidth
        }
        
        // firstFilledRow is set only for the first content row laid out, while lastFilledRow
        // follows every call.
        if (firstFilledRow < 0 && row >= headerRowCount)
            firstFilledRow = row

        lastFilledRow = row

        return rowHeight
    }

    /**
     * Returns the column width and measured height; views not VISIBLE report height 0 so they do
     * not raise the row height. Width is forced to the column width minus horizontal decorations,
     * while height is unconstrained.
     */
    private fun measureCell(view: View, column: Int): Pair<Int, Int> {
        if (view.visibility != View.VISIBLE)
            return Pair(columnWidths.get(column), 0)

        val outRect = Rect()
        // Refreshes decoration insets before they are read for widthUsed.
        calculateItemDecorationsForChild(view, outRect)
        val widthUsed = columnWidths.get(column) - getViewLeftDecoration(view) - getViewRightDecoration(view)

        view.measure(View.MeasureSpec.makeMeasureSpec(widthUsed, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.UNSPECIFIED))

        return Pair(columnWidths.get(column), getViewHeight(view))
    }

    //region Utils

    private fun addRowViews(row: Int, recycler: Recycler) {
        for (column in 0..columnCount - 1) {
            val position = indexOf(column, row)
            if (position >= itemCount)
                break

            // make sure incoming view is added but do not invalidate/change it
            getOrCreateView(recycler, position).let {
                // Views already attached are skipped, so a row can be added repeatedly without
                // duplicates.
                if (it.parent == null)
                    addView(it, 0)
            }
        }
    }

    /**
     * Serves from the cache when possible, so a position is fetched once and reused for measuring,
     * adding and layout in the same pass; fetched views stay cached until recycleDetachedViews or
     * removeAndRecycleView drops them.
     */
    private fun getOrCreateView(recycler: Recycler, position: Int): View {
        var view = visibleViews.get(position)
        if (view == null) {
            view = recycler.getViewForPosition(position)
            visibleViews.put(position, view)
        }

        return view
    }

    fun getHeaderRowCount(): Int {
        return headerRowCount
    }

    /**
     * Returns the cached view of the last column in the last filled row, if any
     */
    fun getLastFilledRowLastView(): View? {
        // Before any layout lastFilledRow is -1, giving key -1, which has no entry, so null is
        // returned.
        return visibleViews.get(indexOf(columnCount - 1, lastFilledRow))
    }

    override fun isAutoMeasureEnabled(): Boolean {
        return true
    }

    override fun canScrollHorizontally(): Boolean {
        return true
    }

    override fun canScrollVertically(): Boolean {
        return true
    }

    /**
     * Cells size to their content; measureCell then forces the width.
     */
    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)
    }

    override fun layoutDecoratedWithMargins(child: View, left: Int, top: Int, right: Int, bottom: Int) {
        val columnRow = toColumnRow(getPosition(child))
        val column = columnRow.first

        // A pinned column 0 is placed at x 0 with its width kept, ignoring the scrolled left
        // coordinate.
        if (stickyFirstColumn && column == 0) {
            super.layoutDecoratedWithMargins(child, 0, top, right - left, bottom)
        } else {
            super.layoutDecoratedWithMargins(child, left, top, right, bottom)
        }
    }

    private fun getViewWidth(view: View): Int { return getDecoratedMeasuredWidth(view) }

    private fun getViewHeight(view: View): Int { return getDecoratedMeasuredHeight(view) }

    private fun getViewLeftDecoration(view: View): Int { return getLeftDecorationWidth(view) }

    private fun getViewRightDecoration(view: View): Int { return getRightDecorationWidth(view) }

    private fun getViewTop(view: View): Int { return getDecoratedTop(view) }

    private fun getViewBottom(view: View): Int { return getDecoratedBottom(view) }

    private fun logViewCache() {
        if (itemCount > 0)
            // Prints one character per position, v for cached and _ otherwise, e.g. vvv___ for
            // three cached cells.
            this.logMessage("viewCache= ${(0..itemCount - 1).map { if (visibleViews.get(it) != null) "v" else "_" }.reduce { acc, s -> acc + s }}")
    }

    private fun recycleDetachedViews(recycler: Recycler) {
        // Positions are collected first and removed after iteration, so the SparseArray is not
        // changed while being walked.
        val removals = hashSetOf<Int>()
        visibleViews.forEach { position, view ->
            if (view.parent == null) {
                recycler.recycleView(view)
                removals.add(position)
            }
        }

        removals.forEach { visibleViews.remove(it) }
    }

    /**
     * Dropping the position from both caches keeps a removed view from being laid out or rebound
     * later; views without a parent are recycled without removeView.
     */
    private fun removeAndRecycleView(recycler: Recycler, position: Int) {
        val view = visibleViews.get(position)
        visibleViews.remove(position)
        scrapViews.remove(position)

        if (view != null) {
            if (view.parent != null)
                removeView(view)
            recycler.recycleView(view)
        }
    }
    //endregion

}
