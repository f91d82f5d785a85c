/*
 * Draws divider lines between table cells. getItemOffsets reserves room for a line left of each
 * cell outside the first column and above each cell outside the first row. onDraw records the
 * bottom and right edges of visible children per row and column, then draws a line along each.
 * When the layout manager is a HeaderTableLayoutManager, lines stop at the last filled row's last
 * view. Both methods derive row and column from the adapter position and the columns count.
 */
package com.belbemex.core.views.table

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.SparseIntArray
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt
import unnamed.toPixelsInt

class GridDividerDecoration(
    private val columns: Int,
    private val drawVerticalDividers: Boolean = true,
    private val drawHorizontalDividers: Boolean = true,
    dividerColour: Int = Color.GRAY
) : RecyclerView.ItemDecoration() {
    private val dividerPaint = Paint().apply {
        style = Paint.Style.STROKE
        color = dividerColour
        // The stroke width, rounded to whole pixels, also sets the gap reserved in getItemOffsets,
        // so each gap matches a line's width.
        strokeWidth = 1.toPixelsInt().toFloat()
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val adapterPosition = parent.layoutManager?.getPosition(view) ?: 0
        val column = (adapterPosition % columns)
        // With 4 columns, position 9 is column 1, row 2 and gets both offsets; position 0 gets
        // neither.
        val row = (adapterPosition / columns)

        outRect.left =
                if (drawVerticalDividers && column != 0) dividerPaint.strokeWidth.roundToInt()
                else 0
        outRect.top =
                if (drawHorizontalDividers && row != 0) dividerPaint.strokeWidth.roundToInt()
                else 0
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {

        val rowMaxes: SparseIntArray = SparseIntArray()
        val columnMaxes: SparseIntArray = SparseIntArray()

        val layoutManager = parent.layoutManager

        for (childIndex in 0 until parent.childCount) {
            val child = parent.getChildAt(childIndex)
            val adapterPosition = layoutManager?.getPosition(child) ?: 0
            val column = (adapterPosition % columns)
            val row = (adapterPosition / columns)

            // Because put replaces any earlier value, each row keeps the bottom of the last child
            // visited in it, and each column keeps the right edge of the last child visited in it.
            rowMaxes.put(row, child.bottom)
            columnMaxes.put(column, child.right)
        }

        //Lines end at the last row's end view when it lies inside the parent
        var maxWidth = parent.width
        var maxHeight = parent.height
        if (layoutManager is HeaderTableLayoutManager) {
            val lastItem = layoutManager.getLastFilledRowLastView()
            if (lastItem != null) {
                if (lastItem.right < maxWidth) {
                    maxWidth = lastItem.right
                }
                if (lastItem.bottom < maxHeight) {
                    maxHeight = lastItem.bottom
                }
            }
        }

        canvas.apply {
            // save and restore keep the padding clip from affecting drawing done after this
            // decoration.
            save()
            clipRect(
                parent.paddingLeft,
                parent.paddingTop,
                parent.width - parent.paddingRight,
                parent.height - parent.paddingBottom
            )
            if (drawHorizontalDividers) {
                for (index in 0 until rowMaxes.size()) {
                    val row = rowMaxes.valueAt(index)
                    // Each horizontal line runs from x 0 to maxWidth at a recorded row bottom;
                    // each vertical line below runs from y 0 to maxHeight.
                    drawLine(
                        0.0f,
                        row.toFloat(),
                        maxWidth.toFloat(),
                        row.toFloat(),
                        dividerPaint
                    )
                }
            }
            if (drawVerticalDividers) {
                for (index in 0 until columnMaxes.size()) {
                    val column = columnMaxes.valueAt(index)
                    drawLine(
                        column.toFloat(),
                        0.0f,
                        column.toFloat(),
                        maxHeight.toFloat(),
                        dividerPaint
                    )
                }
            }

            restore()
        }
    }
}
