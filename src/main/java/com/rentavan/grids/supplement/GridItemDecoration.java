package com.rentavan.grids.supplement;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavan.grids.core.GridRecyclerView;

/**
 * This decoration draws lines around the outer edge and in-between cells.
 */
public abstract class GridItemDecoration extends RecyclerView.ItemDecoration {

  /**
   * Option to draw the vertical lines on top of the horizontal lines.
   */
  public static final int VERTICAL_LINES_ON_TOP = 1;

  /**
   * Option to draw the horizontal lines on top of the vertical lines.
   */
  public static final int HORIZONTAL_LINES_ON_TOP = 2;

  /**
   * Refreshed from the grid in getItemOffsets and onDraw. onDraw returns before drawing when it is
   * zero, so the modulo operations in the draw helpers never divide by zero.
   */
  private int columnCount = 0;

  // Line customization options.
  private int horizontalLineColor = Color.DKGRAY;
  private int verticalLineColor = Color.DKGRAY;
  private int lineThickness = 2;
  private int margin = 0;
  private int gridlinesOnTop = VERTICAL_LINES_ON_TOP;
  /**
   * One drawable is shared by both line directions; its color is set at the start of each pass.
   */
  private GradientDrawable lineDrawable = new GradientDrawable();

  // The offset from the left top side of the item view within the item decoration.
  private int offset;

  GridItemDecoration() {
    lineDrawable.setSize(lineThickness, lineThickness);
    // Distance from an item's edge to the centre of the adjacent line. With the defaults this is 2
    // / 2 + 0 = 1 pixel per side, so two neighbours leave a 2-pixel gap for the line.
    offset = lineThickness / 2 + margin;
  }

  /**
   * Draws a line below each visible row, plus a line above the first grid row when hasTopEdge
   * allows it.
   */
  private void drawHorizontalLines(Canvas canvas, RecyclerView recyclerView) {
    if (recyclerView.getChildCount() == 0) {
      return;
    }

    lineDrawable.setColor(horizontalLineColor);

    int left = recyclerView.getPaddingLeft();
    int right = recyclerView.getWidth() - recyclerView.getPaddingRight();
    View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
    int lastChildIndex = recyclerView.getChildAdapterPosition(lastChild);
    // Right edge of the line that would close off the last column.
    int lastLineRight = lastChild.getRight() + offset + lineThickness / 2;

    // True only when the last child ends a row: with 4 columns, position 11 gives 11 % 4 = 3.
    if (lastChildIndex % columnCount == columnCount - 1) {
      if (lastLineRight < right) {
        // Only continue the lines beyond the last child if there is available space.
        right = lastLineRight;
      }
    }

    int visibleColumnCount = getVisibleColumnCount(recyclerView);
    int childCount = recyclerView.getChildCount();
    // Steps by the visible column count to reach the first child of each visible row. This assumes
    // every visible row shows the same columns.
    for (int i = 0; i < childCount; i += visibleColumnCount) {
      final View child = recyclerView.getChildAt(i);
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

      int bottom = child.getBottom() + params.bottomMargin + offset;
      int lineTop = bottom - lineThickness / 2;
      int lineBottom = lineTop + lineThickness;
      lineDrawable.setBounds(left, lineTop, right, lineBottom);
      lineDrawable.draw(canvas);

      // Draw a divider on the top level.
      if (recyclerView.getChildAdapterPosition(child) < columnCount && hasTopEdge((GridRecyclerView) recyclerView)) {
        // Positions below columnCount form the first grid row, so this line closes off its top.
        int top = child.getTop() - params.topMargin - offset;
        lineBottom = top + lineThickness / 2;
        lineTop = lineBottom - lineThickness;
        lineDrawable.setBounds(left, lineTop, right, lineBottom);
        lineDrawable.draw(canvas);
      }
    }
  }

  /**
   * Draws a full-height line to the right of each visible column, plus one left of column 0.
   */
  private void drawVerticalLines(Canvas canvas, RecyclerView recyclerView) {
    if (recyclerView.getChildCount() == 0) {
      // No child views to decorate.
      return;
    }

    lineDrawable.setColor(verticalLineColor);

    int top = recyclerView.getPaddingTop();
    int bottom = recyclerView.getHeight() - recyclerView.getPaddingBottom();
    View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
    int lastChildIndex = recyclerView.getChildAdapterPosition(lastChild);
    int lastLineBottom = lastChild.getBottom() + offset + lineThickness / 2;

    // True when the last child is among the last columnCount items: with 10 items and 4 columns,
    // positions 6 to 9.
    if (lastChildIndex >= recyclerView.getAdapter().getItemCount() - columnCount) {
      if (lastLineBottom < bottom) {
        // Only continue the lines beyond the last child if there is available space.
        bottom = lastLineBottom;
      }
    }

    int visibleColumnCount = getVisibleColumnCount(recyclerView);

    // The first visibleColumnCount children are taken to be one per visible column.
    for (int i = 0; i < visibleColumnCount; i++) {
      final View child = recyclerView.getChildAt(i);
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

      // Draw a divider on the right of the child.
      int right = child.getRight() + params.rightMargin + offset;
      int lineLeft = right - lineThickness / 2;
      int lineRight = lineLeft + lineThickness;
      lineDrawable.setBounds(lineLeft, top, lineRight, bottom);
      lineDrawable.draw(canvas);

      // Draw a divider on the left of the child.
      // Check if the child is on the first column.
      if (recyclerView.getChildAdapterPosition(child) % columnCount == 0) {
        int left = child.getLeft() - params.leftMargin - offset;
        lineRight = left + lineThickness / 2;
        lineLeft = lineRight - lineThickness;
        lineDrawable.setBounds(lineLeft, top, lineRight, bottom);
        lineDrawable.draw(canvas);
      }
    }
  }

  /**
   * @return the user assigned gridline option.
   */
  public int getGridlinesOnTop() {
    return gridlinesOnTop;
  }

  /**
   * @return the user assigned horizontal line color.
   */
  public int getHorizontalLineColor() {
    return horizontalLineColor;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView recyclerView, RecyclerView.State state) {
    GridRecyclerView gridRecyclerView = (GridRecyclerView) recyclerView;
    columnCount = gridRecyclerView.getShinobiGridView().getColumnCount();

    // Do nothing if the grid has no columns.
    if (columnCount == 0) {
      return;
    }

    // Every side gets offset. Edge cells get an extra half thickness below, so the outer lines
    // take the same space as inner lines shared by two neighbours.
    outRect.set(offset, offset, offset, offset);

    int position = recyclerView.getChildAdapterPosition(view);
    if (position < columnCount) {
      // This child is on the top level, so compensate for half of the line thickness.
      outRect.top += lineThickness / 2;
      // Without a top edge the top row loses a full thickness: with thickness 2 and margin 0, top
      // becomes 1 + 1 - 2 = 0.
      if (!hasTopEdge(gridRecyclerView)) {
        // No top edge is drawn, so remove the space for the top line.
        outRect.top -= lineThickness;
      }
    }

    // Matches the positions in the last row, e.g. 8 and 9 of 10 items with 4 columns.
    if (position >= ((state.getItemCount() - 1) / columnCount) * columnCount) {
      // This child is on the bottom level, so compensate for half of the line thickness.
      outRect.bottom += lineThickness / 2;
    }

    if (position % columnCount == 0) {
      // Left-most cells should have half line thickness on the left.
      outRect.left += lineThickness / 2;
    }

    if (position % columnCount == columnCount - 1) {
      // Right-most cells should have half line thickness on the right.
      outRect.right += lineThickness / 2;
    }
  }

  /**
   * @return the user assigned line thickness.
   */
  public int getLineThickness() {
    return lineThickness;
  }

  /**
   * @return the user assigned margin.
   */
  public int getMargin() {
    return margin;
  }

  /**
   * @return the user assigned vertical line color.
   */
  public int getVerticalLineColor() {
    return verticalLineColor;
  }

  @Override
  public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
    columnCount = ((GridRecyclerView) recyclerView).getShinobiGridView().getColumnCount();

    if (columnCount == 0) {
      // Do nothing if there are no columns.
      return;
    }

    // The pass drawn last ends up on top.
    if (gridlinesOnTop == HORIZONTAL_LINES_ON_TOP) {
      drawVerticalLines(canvas, recyclerView);
      drawHorizontalLines(canvas, recyclerView);
    } else {
      // Draw lines in default state - vertical lines on top.
      drawHorizontalLines(canvas, recyclerView);
      drawVerticalLines(canvas, recyclerView);
    }
  }

  /**
   * Set the gridlines to be drawn on top of each other. By default, the vertical lines
   * are drawn on top.
   *
   * @param gridlinesOnTop either:
   *                       {@link GridItemDecoration#HORIZONTAL_LINES_ON_TOP} or
   *                       {@link GridItemDecoration#VERTICAL_LINES_ON_TOP}.
   */
  public void setGridlinesOnTop(int gridlinesOnTop) {
    // Values other than the two constants are ignored without error.
    if (gridlinesOnTop < VERTICAL_LINES_ON_TOP || gridlinesOnTop > HORIZONTAL_LINES_ON_TOP) {
      return;
    }
    this.gridlinesOnTop = gridlinesOnTop;
  }

  /**
   * Set the horizontal gridline color.
   *
   * @param horizontalLineColor the color.
   */
  public void setHorizontalLineColor(int horizontalLineColor) {
    this.horizontalLineColor = horizontalLineColor;
  }

  /**
   * Set the gridline thickness.
   *
   * @param lineThickness the thickness of the lines in pixels.
   */
  public void setLineThickness(int lineThickness) {
    // Recomputes offset from the new thickness: going from 2 to 6 with no margin, offset goes
    // from 1 to 3.
    this.lineThickness = lineThickness;
    offset = lineThickness / 2 + margin;
  }

  /**
   * Set the margin width around each item.
   * <p>
   * By default, there is no margin.
   *
   * @param margin the margin width in pixels.
   */
  public void setMargin(int margin) {
    // Shifts offset by the change in margin, so each side of an item moves by exactly that amount.
    offset += margin - this.margin;
    this.margin = margin;
  }

  /**
   * Set the vertical gridline color.
   *
   * @param verticalLineColor the color.
   */
  public void setVerticalLineColor(int verticalLineColor) {
    this.verticalLineColor = verticalLineColor;
  }

  /**
   * Column span between the first attached child and the last attached child in the same row:
   * positions 5 to 14 with 5 columns give 4
   * - 0 + 1 = 5. Returns 0 with no children.
   */
  private int getVisibleColumnCount(RecyclerView recyclerView) {
    if (recyclerView.getChildCount() == 0) {
      return 0;
    }

    View first = recyclerView.getChildAt(0);
    int firstRow = recyclerView.getChildAdapterPosition(first) / columnCount;
    int lastIndex = 0;
    while (lastIndex + 1 < recyclerView.getChildCount()
        && recyclerView.getChildAdapterPosition(recyclerView.getChildAt(lastIndex + 1)) / columnCount == firstRow) {
      lastIndex++;
    }
    View last = recyclerView.getChildAt(lastIndex);

    int firstChildColumnIndex = recyclerView.getChildAdapterPosition(first) % columnCount;
    int lastChildColumnIndex = recyclerView.getChildAdapterPosition(last) % columnCount;

    return lastChildColumnIndex - firstChildColumnIndex + 1;
  }

  /**
   * Decides whether the first grid row gets a line above it and the space for it in
   * getItemOffsets.
   */
  abstract boolean hasTopEdge(GridRecyclerView recyclerView);
}
