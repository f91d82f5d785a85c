/*
 * Shows a vertical fill gauge: topPaint fills the part above the fill line and bottomPaint the
 * part below, and the lower part grows as progress rises from 0 to 1. An icon drawn over both
 * comes from a bitmap the size of the view. onLayout renders that bitmap from the drawable on each
 * layout, so onDraw only copies it, and it relies on layout having run first.
 */
package com.belbemex.core.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class NextDocArrowView : View {
	var viewCache: MutableMap<Int, View> = mutableMapOf()

	constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
		setLayerType(LAYER_TYPE_HARDWARE, null)
	}

	constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
		setLayerType(LAYER_TYPE_HARDWARE, null)
	}

	var progress: Float = 0f
		set(value) {
			// Out-of-range values are clamped to 0..1, and each change schedules a redraw.
			field = min(1f, max(0f, value))
			invalidate()
		}

	private val bounds = Rect()

	private val iconLazy = lazy(ArrowDrawableProvider(this))
	private val iconPaintLazy = lazy(MaskPaintProvider)
	private val topPaintLazy = lazy(LightGrayPaintProvider)
	private val bottomPaintLazy = lazy(GrayPaintProvider)
	private val icon by iconLazy
	private val iconPaint by iconPaintLazy
	private val topPaint by topPaintLazy
	private val bottomPaint by bottomPaintLazy

	private lateinit var iconBitmap: Bitmap

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)

		canvas.drawColor(0)

		// For example, progress 0.25 with height 200 gives a fill line at 150: the top paint
		// covers 0..150 and the bottom paint 150..200.
		val fillHeight = (height * (1 - progress)).roundToInt()
		bounds.set(0, 0, width, fillHeight)
		canvas.drawRect(bounds, topPaint)
		bounds.set(0, fillHeight, width, height)
		canvas.drawRect(bounds, bottomPaint)

		canvas.drawBitmap(iconBitmap, 0f, 0f, iconPaint)
	}

	override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
		super.onLayout(changed, left, top, right, bottom)

		// Bitmap.createBitmap rejects zero sizes, so a view not yet measured still gets a 1x1
		// bitmap.
		val newBitmap = Bitmap.createBitmap(max(1, width), max(1, height), Bitmap.Config.ARGB_8888)
		val iconCanvas = Canvas(newBitmap)
		icon.setBounds(0, 0, newBitmap.width, newBitmap.height)
		icon.draw(iconCanvas)
		iconBitmap = newBitmap
	}
}
