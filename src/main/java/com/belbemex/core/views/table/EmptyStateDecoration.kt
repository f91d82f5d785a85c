/*
 * Draws a translucent overlay with centered text over the table when it has no content rows. It
 * finds how far down the visible header rows reach and narrows the width to the last filled row's
 * last view when the layout manager is a HeaderTableLayoutManager. It then fills and labels the
 * area below the headers.
 */
package com.belbemex.core.views.table

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import androidx.recyclerview.widget.RecyclerView
import unnamed.toPixelsInt

class EmptyStateDecoration(private val columns: Int, private val noDataText: String) :
    RecyclerView.ItemDecoration() {

    private val backgroundPaint = Paint().apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#99000000")
    }

    private val textPaint = TextPaint().apply {
        color = Color.WHITE
        textSize = 18.toPixelsInt().toFloat()
        textAlign = Paint.Align.CENTER
    }


    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val contentRow = parent.adapter as? TableAdapter<*, *>
        // For other adapters the count falls back to itemCount; with no adapter the count is null,
        // so the check below returns and nothing is drawn.
        val count = contentRow?.getContentRowCount() ?: parent.adapter?.itemCount

        if (count != 0)
            return

        val layoutManager = parent.layoutManager

        var offsetY = 0
        for (childIndex in 0 until parent.childCount) {
            val child = parent.getChildAt(childIndex)
            val adapterPosition = layoutManager?.getPosition(child) ?: 0

            // With 3 columns, position 5 is row 1; the lowest bottom among header-row children
            // becomes the overlay's top edge.
            val row = (adapterPosition / columns)
            if (layoutManager is HeaderTableLayoutManager
                && row < layoutManager.getHeaderRowCount()
            ) {
                if (child.bottom > offsetY)
                    offsetY = child.bottom
            }
        }

        var maxWidth = parent.width
        if (layoutManager is HeaderTableLayoutManager) {
            val lastItem = layoutManager.getLastFilledRowLastView()
            if (lastItem != null) {
                if (lastItem.right < maxWidth) {
                    maxWidth = lastItem.right
                }
            }
        }

        canvas.apply {
            save()
            clipRect(
                parent.paddingLeft,
                parent.paddingTop,
                parent.width - parent.paddingRight,
                parent.height - parent.paddingBottom
            )

            drawRect(
                0.0f, offsetY.toFloat(), maxWidth.toFloat(), parent.height.toFloat(),
                backgroundPaint
            )
            // This is half the space below the headers: with height 600 and offsetY 100, the text
            // baseline lands at 100 + 250 = 350.
            val cy = ((parent.height - offsetY) / 2.0f)
            drawText(noDataText, maxWidth.toFloat() / 2.0f, offsetY + cy, textPaint)

            restore()
        }
    }
}
