/*
 * Moves the grid's laid-out children in response to vertical and horizontal scroll deltas, asking
 * the owning layout manager to fill in new rows or columns when the existing children do not cover
 * the requested distance. Each scroll first checks canScroll and measures how much laid-out
 * content already lies past the padded edge. It then resets the shared LayoutState, sets its start
 * position and offsets, calls fillLayout, and clamps the delta to what was actually available
 * before offsetting children. After the offset, views that left the viewport are handed back
 * through the layout manager, and an optional ScrollAnchor records the first child's position and
 * offsets. Jumps to an item go through AnchorHelper, while smooth scrolls use a
 * LinearSmoothScroller whose direction comes from row and column differences.
 */
package com.rentavan.grids.core;

import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Recycler;
import androidx.recyclerview.widget.RecyclerView.State;

/**
 * Scroller implementation to support {@link ShinobiGridLayoutManager}
 */
final class GridScroller {

  private final ShinobiGridLayoutManager layoutManager;

  /**
   * Computes and announces anchors for scrollToItem and adjustAnchor; its listener is set through
   * applyUpdate.
   */
  private final AnchorHelper anchorHelper;

  // We keep a scratch object to save creating a new object for each fill method call.
  private final GridLayoutFiller.FillResult scratch = new GridLayoutFiller.FillResult();

  GridScroller(ShinobiGridLayoutManager owningLayoutManager) {
    layoutManager = owningLayoutManager;
    anchorHelper = new AnchorHelper(layoutManager);
  }

  /**
   * Records child 0 as the anchor: its adapter position plus its top and left distances from the
   * padding edges, measured from the start.
   */
  private void captureAnchor(ScrollAnchor anchor) {
    View topRightChild = layoutManager.getChildAt(0);
    anchor.position = layoutManager.getPosition(topRightChild);
    anchor.offset = layoutManager.getDecoratedTop(topRightChild) - layoutManager.getPaddingTop();
    anchor.extent = layoutManager.getDecoratedLeft(topRightChild) - layoutManager.getPaddingLeft();
    anchor.fromStart = true;
  }

  /**
   * Plain scroll with no anchor to capture; the result is the distance actually scrolled, which
   * may be smaller than dy.
   */
  int scrollVertically(int dy, Recycler recycler, State state,
      ShinobiGridLayoutManager.LayoutState layoutState, int columnCount) {
    return scrollVerticallyWithAnchor(dy, recycler, state, layoutState, columnCount, null);
  }

  int scrollHorizontally(int dx, Recycler recycler, State state,
      ShinobiGridLayoutManager.LayoutState layoutState, int spanCount) {
    return scrollHorizontallyWithAnchor(dx, recycler, state, layoutState, spanCount, null);
  }

  /**
   * Returns the pixels actually scrolled, signed like dy, or 0 when canScroll refuses; the
   * magnitude is smaller than dy when fillLayout cannot supply enough rows to cover the request.
   */
  int scrollVerticallyWithAnchor(int dy, Recycler recycler, State state,
      ShinobiGridLayoutManager.LayoutState layoutState, int columnCount, ScrollAnchor anchor) {
    if (!canScroll(dy, state, RecyclerView.VERTICAL, columnCount)) {
      return 0;
    }

    // Grab the first (top left) view
    View topLeftChild = layoutManager.getChildAt(0);
    // And the last View
    View bottomRightChild = layoutManager.getChildAt(layoutManager.getChildCount() - 1);


    // The amount of space we need to scroll for
    int amountToScroll = Math.abs(dy);
    // reset the state
    layoutState.reset();
    // direction is +1 when dy is positive (content moves up, new rows come in at the bottom) and
    // -1 otherwise; it also steps the start row below.
    layoutState.direction = dy > 0 ? 1 : -1;
    layoutState.availableWidth = layoutManager.getWidth() - layoutManager.getPaddingLeft()
        - layoutManager.getPaddingRight();


    final int availableSpace;
    int amountToRemove;

    // availableSpace is how far laid-out content already extends past the padded edge in the
    // scroll direction; amountToRemove is the distance after which the first child (scrolling
    // down) or the last child (scrolling up) has passed fully out of the padded area.
    if (layoutState.direction == 1) {
      availableSpace = layoutManager.getDecoratedBottom(bottomRightChild)
          - (layoutManager.getHeight() - layoutManager.getPaddingBottom());
      amountToRemove = layoutManager.getDecoratedBottom(topLeftChild) - layoutManager
          .getPaddingTop();
    } else {
      availableSpace = layoutManager.getPaddingTop() - layoutManager
          .getDecoratedTop(topLeftChild);
      amountToRemove = layoutManager.getHeight() - layoutManager.getPaddingBottom()
          - layoutManager.getDecoratedTop(bottomRightChild);
    }
    int scrolled = 0;

    // If we've just hit the edge, but still have some distance to scroll, add some
    scrolled += availableSpace;

    // For example, dy = 50 with the last child's bottom 30 px below the padded bottom gives
    // availableSpace 30 and leaves 20 px for fillLayout to provide.
    amountToScroll = Math.max(amountToScroll - availableSpace, 0);

    if (amountToScroll > 0) {
      int topLeftPosition = layoutManager.getPosition(topLeftChild);
      int bottomRightPosition = layoutManager.getPosition(bottomRightChild);
      layoutState.mainOffset = 0;

      // Scrolling down fills from the last child's bottom, at the row after its row and the first
      // child's column; scrolling up fills from the first child's top, at the row before its row
      // and the last child's column. crossOffset carries the current horizontal offset into the
      // new rows.
      if (layoutState.direction == 1) {
        layoutState.mainStart = layoutManager.getDecoratedBottom(bottomRightChild);
        layoutState.crossStart = layoutManager.getPaddingLeft();
        layoutState.crossOffset = layoutManager.getDecoratedLeft(topLeftChild) - layoutState.crossStart;
        layoutState.startPosition = GridMath.getPosition(
            GridMath.getRow(bottomRightPosition, columnCount) + layoutState.direction,
            GridMath.getColumn(topLeftPosition, columnCount), columnCount);
      } else {
        layoutState.mainStart = layoutManager.getDecoratedTop(topLeftChild);
        layoutState.crossStart = layoutManager.getWidth() - layoutManager.getPaddingRight();
        layoutState.crossOffset = layoutManager.getDecoratedRight(bottomRightChild) - layoutState.crossStart;
        layoutState.startPosition = GridMath.getPosition(
            GridMath.getRow(topLeftPosition, columnCount) + layoutState.direction,
            GridMath.getColumn(bottomRightPosition, columnCount), columnCount);
      }
      // Only the missing distance is requested, not the whole viewport height.
      layoutState.availableHeight = amountToScroll;

      layoutState.resolvedRowHeight = layoutManager
          .getDefaultRowHeightFor(state, layoutManager.getHeight() - layoutManager.getPaddingTop()
              - layoutManager.getPaddingBottom());
      // The assert states that a default row height exists whenever this vertical fill runs.
      assert layoutState.resolvedRowHeight != null;

      layoutState.resolvedColumnWidth = layoutManager
          .getDefaultColumnWidthFor(layoutManager.getWidth() - layoutManager.getPaddingLeft()
              - layoutManager.getPaddingRight());
      // When there is no default column width, the state carries the column count instead.
      if (layoutState.resolvedColumnWidth == null) {
        layoutState.columnCount = columnCount;
      }

      layoutManager.fillLayout(recycler, state, layoutState, columnCount, scratch);

      // scratch.height is the height fillLayout added; together with the overhang it is the total
      // distance available.
      scrolled += scratch.height;
    }

    // Continuing the example, if fillLayout adds no rows, scrolled is 30 and dy is clamped to 30,
    // so the grid stops at its last row.
    if (Math.abs(dy) > scrolled) {
      dy = layoutState.direction * scrolled;
    }

    layoutManager.offsetChildrenVertical(-dy);

    // Views are released only once the scroll exceeds amountToRemove; scrolling down goes through
    // recycleVisibleViews and scrolling up through scrapViewHolder.
    if (Math.abs(dy) > amountToRemove) {
      if (layoutState.direction == 1) {
        layoutManager.recycleVisibleViews(recycler);
      } else {
        layoutManager.scrapViewHolder(recycler);
      }
    }

    // Captured after offsetting and releasing views, so the anchor reflects the final child 0.
    if (anchor != null) {
      captureAnchor(anchor);
    }
    return dy;
  }

  /**
   * Horizontal counterpart of scrollVerticallyWithAnchor with the axes swapped: the fill advances
   * by columns within the visible rows, and the signed distance actually scrolled is returned.
   */
  int scrollHorizontallyWithAnchor(int dx, Recycler recycler, State state,
      ShinobiGridLayoutManager.LayoutState layoutState, int numColumns, ScrollAnchor anchor) {
    if (!canScroll(dx, state, RecyclerView.HORIZONTAL, numColumns)) {
      return 0;
    }

    // Grab the first (top left) view
    View topLeftChild = layoutManager.getChildAt(0);
    // And the last View
    View bottomRightChild = layoutManager.getChildAt(layoutManager.getChildCount() - 1);


    // The amount of space we need to scroll for
    int amountToScroll = Math.abs(dx);
    // reset the state
    layoutState.reset();
    layoutState.direction = dx > 0 ? 1 : -1;
    layoutState.availableHeight = layoutManager.getHeight() - layoutManager.getPaddingTop()
        - layoutManager.getPaddingBottom();


    final int availableSpace;
    int amountToRemove;

    // Same measurements as the vertical case, taken on left and right edges.
    if (layoutState.direction == 1) {
      availableSpace = layoutManager.getDecoratedRight(bottomRightChild)
          - (layoutManager.getWidth() - layoutManager.getPaddingRight());
      amountToRemove = layoutManager.getDecoratedRight(topLeftChild) - layoutManager
          .getPaddingLeft();
    } else {
      availableSpace = layoutManager.getPaddingLeft() - layoutManager
          .getDecoratedLeft(topLeftChild);
      amountToRemove = layoutManager.getWidth() - layoutManager.getPaddingRight()
          - layoutManager.getDecoratedLeft(bottomRightChild);
    }
    int scrolled = 0;

    // If we've just hit the edge, but still have some distance to scroll, add some
    scrolled += availableSpace;

    amountToScroll = Math.max(amountToScroll - availableSpace, 0);

    if (amountToScroll > 0) {
      int topLeftPosition = layoutManager.getPosition(topLeftChild);
      int bottomRightPosition = layoutManager.getPosition(bottomRightChild);
      layoutState.crossOffset = 0;

      // The new column is one past the last child's column (or one before the first child's);
      // outside 0..numColumns-1 there is nothing left to lay out and startPosition becomes
      // NO_POSITION. For example, with 4 columns and the last child in column 3, scrolling right
      // gives column 4 and NO_POSITION.
      if (layoutState.direction == 1) {
        layoutState.mainStart = layoutManager.getPaddingTop();
        layoutState.crossStart = layoutManager.getDecoratedRight(bottomRightChild);
        layoutState.mainOffset = layoutManager.getDecoratedTop(topLeftChild) - layoutState.mainStart;
        int row = GridMath.getRow(topLeftPosition, numColumns);
        int column = GridMath.getColumn(bottomRightPosition, numColumns) + layoutState.direction;
        if (column >= 0 && column < numColumns) {
          layoutState.startPosition = GridMath.getPosition(row, column, numColumns);
        } else {
          layoutState.startPosition = RecyclerView.NO_POSITION;
        }
      } else {
        layoutState.mainStart = layoutManager.getHeight() - layoutManager.getPaddingBottom();
        layoutState.crossStart = layoutManager.getDecoratedLeft(topLeftChild);
        layoutState.mainOffset = layoutManager
            .getDecoratedBottom(bottomRightChild) - layoutState.mainStart;
        int row = GridMath.getRow(bottomRightPosition, numColumns);
        int column = GridMath.getColumn(topLeftPosition, numColumns) + layoutState.direction;
        if (column >= 0 && column < numColumns) {
          layoutState.startPosition = GridMath.getPosition(row, column, numColumns);
        } else {
          layoutState.startPosition = RecyclerView.NO_POSITION;
        }
      }
      layoutState.availableWidth = amountToScroll;

      layoutState.resolvedColumnWidth = layoutManager
          .getDefaultColumnWidthFor(layoutManager.getWidth() - layoutManager.getPaddingLeft()
              - layoutManager.getPaddingRight());
      // The assert states that a default column width exists whenever this horizontal fill runs.
      assert layoutState.resolvedColumnWidth != null;
      layoutState.resolvedRowHeight = layoutManager
          .getDefaultRowHeightFor(state, layoutManager.getHeight() - layoutManager.getPaddingTop()
              - layoutManager.getPaddingBottom());
      // Without a default row height, the state carries the total row count derived from the item
      // count.
      if (layoutState.resolvedRowHeight == null) {
        layoutState.rowCount = GridMath.getRowCount(state.getItemCount(), numColumns);
      }

      layoutManager.fillLayout(recycler, state, layoutState, numColumns, scratch);

      // scratch.width is the width fillLayout added.
      scrolled += scratch.width;
    }

    if (Math.abs(dx) > scrolled) {
      dx = layoutState.direction * scrolled;
    }

    layoutManager.offsetChildrenHorizontal(-dx);

    // Once the scroll exceeds amountToRemove, scrolling right passes views to cacheViewHolder and
    // scrolling left to recycleViewHolder.
    if (Math.abs(dx) > amountToRemove) {
      if (layoutState.direction == 1) {
        layoutManager.cacheViewHolder(recycler);
      } else {
        layoutManager.recycleViewHolder(recycler);
      }
    }

    if (anchor != null) {
      captureAnchor(anchor);
    }
    return dx;
  }

  /**
   * Refuses any scroll when there are no children or the delta is zero; otherwise compares the
   * first and last children against the grid's ends in the given orientation.
   */
  private boolean canScroll(int delta, State state, int orientation, int spanCount) {
    if (layoutManager.getChildCount() == 0 || delta == 0) {
      return false;
    }
    // Get the top left view (top left view has the smallest position value)
    View topLeftChild = layoutManager.getChildAt(0);
    // Get the bottom bottom right view (bottom right has the largest position value)
    View bottomRightChild = layoutManager.getChildAt(layoutManager.getChildCount() - 1);
    if (orientation == RecyclerView.VERTICAL) {
      return isVerticalScrollNeeded(topLeftChild, bottomRightChild, state.getItemCount(),
          spanCount);
    } else {
      return isHorizontalScrollNeeded(topLeftChild, bottomRightChild, spanCount);
    }
  }

  /**
   * Scrolling is needed whenever the visible children do not start at row 0 or do not reach the
   * last row; when every row is present it is needed only if their combined height exceeds the
   * padded height.
   */
  private boolean isVerticalScrollNeeded(View topLeftChild, View bottomRightChild, int numItems,
      int columnCount) {
    int topRow = GridMath.getRow(layoutManager.getPosition(topLeftChild), columnCount);
    int endRow = GridMath.getRow(layoutManager.getPosition(bottomRightChild), columnCount);

    int totalHeight = layoutManager.getDecoratedBottom(bottomRightChild) - layoutManager
        .getDecoratedTop(topLeftChild);
    int availableHeight = layoutManager.getHeight() - layoutManager.getPaddingTop()
        - layoutManager.getPaddingBottom();
    int lastRow = GridMath.getRow(numItems - 1, columnCount);

    if (topRow != 0 || endRow != lastRow) {
      return true;
    } else {
      return totalHeight > availableHeight;
    }
  }

  /**
   * Same test across columns, with the last column taken as viewsPerRow - 1.
   */
  private boolean isHorizontalScrollNeeded(View topLeftChild, View bottomRightChild,
      int viewsPerRow) {
    int topColumn = GridMath.getColumn(layoutManager.getPosition(topLeftChild), viewsPerRow);
    int endColumn = GridMath.getColumn(layoutManager.getPosition(bottomRightChild), viewsPerRow);

    int totalWidth = layoutManager.getDecoratedRight(bottomRightChild) - layoutManager
        .getDecoratedLeft(topLeftChild);
    int availableWidth = layoutManager.getWidth() - layoutManager.getPaddingLeft()
        - layoutManager.getPaddingRight();
    int lastColumn = viewsPerRow - 1;

    if (topColumn != 0 || endColumn != lastColumn) {
      return true;
    } else {
      return totalWidth > availableWidth;
    }
  }

  /**
   * Out-of-range positions are logged and ignored, and an already fully visible item causes no
   * change; otherwise the anchor is recomputed from position and offset and the change is
   * announced through AnchorHelper.
   */
  void scrollToItem(int position, int numberOfItems, int offset,
      final ScrollAnchor anchor) {
    if (!anchorHelper.isInRange(position, numberOfItems)) {
      GridLogger.logWarningMessage("Ignoring invalid scroll position");
      return;
    }
    if (anchorHelper.isPositionFullyVisible(position)) {
      return;
    }
    anchorHelper.computeAnchor(anchor, position, offset);
    anchorHelper.notifyAnchorChanged(anchor);
  }

  /**
   * Copies viewToAdjustTo into scrollAnchor and announces the changed anchor.
   */
  void adjustAnchor(ScrollAnchor scrollAnchor, ScrollAnchor viewToAdjustTo) {
    anchorHelper.copyAnchor(scrollAnchor, viewToAdjustTo);
    anchorHelper.notifyAnchorChanged(scrollAnchor);
  }

  public void smoothScrollToPosition(RecyclerView recyclerView, State state,
      final int targetPosition, final int columnCount) {
    // Positions outside 0..itemCount-1 are logged and ignored.
    if (targetPosition < 0 || targetPosition >= state.getItemCount()) {
      GridLogger.logWarningMessage("Ignoring invalid scroll position");
      return;
    }

    View child = layoutManager.findViewByPosition(targetPosition);
    if (child != null) {
      // Both the vertical and horizontal bounds are tested. A target inside the padded area
      // returns here.
      if (layoutManager.getDecoratedTop(child) >= layoutManager.getPaddingTop() && layoutManager
          .getDecoratedBottom(child) <= layoutManager.getHeight()
          - layoutManager.getPaddingBottom()
          && layoutManager.getDecoratedLeft(child) >= layoutManager.getPaddingLeft()
          && layoutManager.getDecoratedRight(child) <= layoutManager.getWidth()
          - layoutManager.getPaddingRight()) {
        return; //Nothing to do.
      }
    }

    // The vector is estimated from the first child to the target using the default row height and
    // column width; an axis whose default size is null gets 0. For example, from row 2 column 0 to
    // row 5 column 3 with 100 px rows and 80 px columns, the vector is (240, 300).
    final View topLeftChild = layoutManager.getChildAt(0);
    final int topLeftPosition = layoutManager.getPosition(topLeftChild);
    final int startColumn = GridMath.getColumn(topLeftPosition, columnCount);
    final int startRow = GridMath.getRow(topLeftPosition, columnCount);
    final int endColumn = GridMath.getColumn(targetPosition, columnCount);
    final int endRow = GridMath.getRow(targetPosition, columnCount);
    final Integer rowHeight = layoutManager.getDefaultRowHeightFor(state,
        layoutManager.getHeight() - layoutManager.getPaddingTop()
            - layoutManager.getPaddingBottom());
    final Integer columnWidth = layoutManager.getDefaultColumnWidthFor(
        layoutManager.getWidth() - layoutManager.getPaddingLeft() - layoutManager
            .getPaddingRight());
    final float columnDifference = columnWidth == null
        ? 0 : (endColumn - startColumn) * columnWidth;
    final float rowDifference = rowHeight == null ? 0 : (endRow - startRow) * rowHeight;

    // Produce a LinearSmoothScroller whose vector points from the first visible item
    // towards the target item.
    RecyclerView.SmoothScroller linearSmoothScroller = new LinearSmoothScroller(
        recyclerView.getContext()) {
      @Override
      public PointF computeScrollVectorForPosition(int targetPosition) {
        return new PointF(columnDifference, rowDifference);
      }
      // A difference of 0 or less (target left of or above the first child) snaps to the start
      // edge, a positive one to the end edge.
      @Override
      protected int getHorizontalSnapPreference() {
          return columnDifference <= 0 ? SNAP_TO_START : SNAP_TO_END;
      }
      @Override
      protected int getVerticalSnapPreference() {
          return rowDifference <= 0 ? SNAP_TO_START : SNAP_TO_END;
      }
    };
    linearSmoothScroller.setTargetPosition(targetPosition);
    layoutManager.startSmoothScroll(linearSmoothScroller);
  }

  /**
   * Sets the listener that AnchorHelper notifies when an anchor changes.
   */
  void applyUpdate(LayoutPassListener listener) {
    anchorHelper.setListener(listener);
  }
}
