/*
 * Draws a vertical dashed line over the RecyclerView items at a fixed x offset, with a short
 * dashed tick at each attached child's indicator center. The line spans the attached children but
 * stops at the indicator center for the adapter's first and last items. When selectable is true,
 * the selected item's segment is redrawn, first solid and then with white dashes.
 */
package unnamed


import com.belbemex.core.R
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.belbemex.core.helpers.ui.ViewUtils

internal class SelectionLineDecoration(private val lineColor: Int, private val selectable: Boolean, private val selectedBgColor: Int?) :
    RecyclerView.ItemDecoration() {

    /**
     * Dash and gap share this length, e.g. if 4.toPixelsInt() gives 12, dashes and gaps are each
     * 12 px.
     */
    private val dashUnitLazy = lazy { 4.toPixelsInt().toFloat() }

    private val dashUnit by dashUnitLazy

    private val dashedPaint by lazy {
        Paint().apply {
            color = lineColor
            style = Paint.Style.STROKE
            strokeWidth = Companion.strokeWidth
            pathEffect = DashPathEffect(floatArrayOf(dashUnit, dashUnit), 0.0f)
        }
    }

    private val whitePaint by lazy {
        Paint(dashedPaint).apply {
            color = Color.WHITE
        }
    }

    /**
     * Solid underlay for the selected segment; with no selectedBgColor the color is 0, which is
     * fully transparent.
     */
    private val selectedBgPaint by lazy {
        Paint(whitePaint).apply {
            color = selectedBgColor ?: 0
            pathEffect = null
        }
    }

    private val path = Path()

    /**
     * Midpoint of the first indicator child in parent coordinates, or of the whole item when
     * indicatorContainer is absent or empty.
     */
    private fun getLineY(view: View): Int {
        val indicatorContainer = view.findViewById<LinearLayout>(R.id.indicatorContainer)

        return if (indicatorContainer != null && indicatorContainer.childCount > 0) {
            val indicator = indicatorContainer.getChildAt(0)
            return view.top + ViewUtils.getTopOffset(indicator, view) + (indicator.height / 2)
        } else {
            view.top + (view.height / 2)
        }
    }

    /**
     * The last adapter item ends at its indicator center and the others end at their bottom; half
     * a stroke is added so the line reaches the far edge of a tick drawn there.
     */
    private fun getBottomLineY(view: RecyclerView, child: View, position: Int): Float {
        val y = when {
            position == view.adapter!!.itemCount - 1 -> getLineY(child).toFloat()
            else -> child.bottom.toFloat()
        }
        return y + strokeWidth / 2
    }

    private fun getTopLineY(child: View, position: Int): Float {
        val y = when {
            position == 0 -> getLineY(child).toFloat()
            else -> child.top.toFloat()
        }
        return y - strokeWidth / 2
    }

    private fun drawLine(canvas: Canvas, top: Float, bottom: Float, paint: Paint) {
        path.reset()
        path.moveTo(lineOffset, top)
        path.lineTo(lineOffset, bottom)
        canvas.drawPath(path, paint)
    }

    private fun drawDivider(canvas: Canvas, view: RecyclerView, child: View, paint: Paint) {
        val y = getLineY(child).toFloat()
        // Starting half a stroke left of lineOffset lets the tick cover the vertical line's left
        // edge; it then extends 8.toPixelsInt() to the right.
        canvas.drawLine(lineOffset - strokeWidth / 2, y, lineOffset + 8.toPixelsInt(), y, paint)
    }

    private fun drawDividers(canvas: Canvas, view: RecyclerView) {
        for (i in 0 until view.childCount) {
            val child = view.getChildAt(i)

            drawDivider(canvas, view, child, dashedPaint)
        }
    }

    /**
     * Spans from the child at index 0 to the child at the last index; a child without an adapter
     * position (-1) matches neither end, so its own top or bottom is used.
     */
    private fun drawEdges(canvas: Canvas, view: RecyclerView) {
        var child = view.getChildAt(0)
        var position = view.getChildAdapterPosition(child)
        val topY = getTopLineY(child, position)
        child = view.getChildAt(view.childCount - 1)
        position = view.getChildAdapterPosition(child)
        val bottomY = getBottomLineY(view, child, position)

        drawLine(canvas, topY, bottomY, dashedPaint)
    }

    /**
     * Runs after the edges and ticks, so its strokes paint over them; the solid line goes first so
     * that the white dashes stay visible on top.
     */
    private fun drawSelected(canvas: Canvas, view: RecyclerView) {
        val selectedAdapter = view.adapter as? OptionalIntProvider ?: return
        val selectedPosition = selectedAdapter.getOptionalInt() ?: return
        val child = view.layoutManager?.findViewByPosition(selectedPosition) ?: return

        val topY = getTopLineY(child, selectedPosition)
        val bottomY = getBottomLineY(view, child, selectedPosition)

        drawLine(canvas, topY, bottomY, selectedBgPaint)
        drawLine(canvas, topY, bottomY, whitePaint)
        drawDivider(canvas, view, child, whitePaint)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        // Guarantees a child at index 0 and a non-null adapter for the !! in getBottomLineY.
        if (parent.childCount <= 0 || parent.adapter == null) {
            return
        }

        drawEdges(c, parent)
        drawDividers(c, parent)

        if (selectable) {
            drawSelected(c, parent)
        }
    }

    companion object {
        private val lineOffsetLazy = lazy {
            28.toPixelsInt().toFloat()
        }
        private val strokeWidthLazy = lazy {
            1.toPixelsInt()*1.5f
        }

        private val dotSizeLazy = lazy {
            48.toPixelsInt()
        }

        private val lineOffset by lineOffsetLazy
        private val strokeWidth by strokeWidthLazy

        val dotSize by dotSizeLazy
    }
}
