/*
 * Paints a faint tinted background and a set of filled shapes onto a canvas, picking which shapes
 * to draw from how many tiles fit across its width and height. draw always fills the background
 * and draws a circle. With three or more columns it adds a block. With at least three rows it adds
 * stripes that start at the block's bottom edge, and with at least six rows a bar that starts
 * where the stripes end. All shapes share one paint, so they have the same colour.
 */
package com.belbemex.core.views.containers

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import unnamed.toPixelsInt

class GalleryBackgroundPainter {
    private val paint = Paint().apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#10000000")
    }

    private val horizontalInset = 20.toPixelsInt().toFloat()
    private val topInset = 15.toPixelsInt().toFloat()
    private val itemHeight = 20.toPixelsInt().toFloat()
    private val spacing = 10.toPixelsInt()
    private val backgroundColour = Color.parseColor("#05000000")

    private fun drawBar(canvas: Canvas, width: Int, height: Int, left: Float, top: Float) {
        canvas.drawRect(left, top + topInset, width - horizontalInset, height - topInset, paint)
    }

    /**
     * Radius is 25 when both counts exceed 2, otherwise 15. The circle is centred across when
     * columns are at most 2, and centred down when either count is at most 2. The radius is
     * returned so draw and drawBlock can place the block clear of it.
     */
    private fun drawDot(canvas: Canvas, width: Int, height: Int, columns: Int, rows: Int): Float {
        return (25.toPixelsInt().takeIf { columns > 2 && rows > 2 }
            ?: 15.toPixelsInt()).toFloat().let { radius ->
            canvas.drawCircle(
                if (columns <= 2) width / 2.0f else horizontalInset + radius,
                if (columns <= 2 || rows <= 2) height / 2.0f else topInset + radius,
                radius,
                paint
            )

            radius
        }
    }

    private fun drawStripes(
        canvas: Canvas,
        width: Int,
        height: Int,
        rows: Int,
        top: Float,
        left: Float,
    ): Float {
        var y = topInset + top
        // With more than five rows, the stripes stop at half height, leaving the lower half for
        // the bar drawn after them.
        val end = height.takeIf { rows > 5 }?.let { height / 2.0f } ?: height - horizontalInset
        // Each stripe is spacing tall and starts 2*spacing after the last. Example with spacing
        // 10, start 100 and end 200: stripes at 100, 120, 140 and 160, then y becomes 180 and the
        // loop stops because 210 > 200.
        while (y + spacing * 3.toFloat() <= end) {
            canvas.drawRect(left, y, width - horizontalInset, y + spacing, paint)

            y += 2 * spacing
        }

        // The closing stripe is drawn at the y where the loop stopped and covers 60% of the span
        // between left and the right inset.
        canvas.drawRect(left, y, (width - horizontalInset - left) * 0.6f + left, y + spacing, paint)

        return end
    }

    private fun drawBlock(
        canvas: Canvas,
        width: Int,
        height: Int,
        columns: Int,
        rows: Int,
        dotSize: Float,
        gap: Float,
    ): Float {
        // With at most two rows, the block is centred down, beside the circle. With up to five
        // columns it sits below the circle. With more columns it starts at the top inset, and the
        // wider gap from draw keeps it right of the circle.
        val top = if (rows <= 2) {
            height / 2 - itemHeight / 2
        } else {
            (2 * topInset + 2 * dotSize).takeIf { columns <= 5 } ?: topInset
        }

        canvas.drawRect(
            gap,
            top,
            gap + (width - horizontalInset - gap) * 0.8f,
            top + itemHeight,
            paint
        )

        return top + itemHeight
    }

    fun draw(canvas: Canvas) {
        canvas.drawColor(backgroundColour)

        val width = canvas.width
        val height = canvas.height
        val columns = width.columnCount()
        val rows = height.columnCount()
        val dotSize = drawDot(canvas, width, height, columns, rows)

        if (columns >= 3) {
            // Where the block shares the circle's band, it starts past the circle's diameter plus
            // a second inset. Otherwise it starts at the inset.
            val gap =
                if (rows <= 2 || columns >= 6) horizontalInset * 2 + dotSize * 2
                else horizontalInset

            val blockBottom = drawBlock(canvas, width, height, columns, rows, dotSize, gap)

            if (rows < 3) return

            val stripesEnd = drawStripes(canvas, width, height, rows, blockBottom, gap)

            if (rows < 6) return

            drawBar(canvas, width, height, gap, stripesEnd)
        }
    }
}
