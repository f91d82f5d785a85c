/*
 * Draws one bitmap scaled into displayRect on the surface canvas, with one-finger pan, pinch zoom,
 * double-tap switching between fit and actual size, and an optional draggable crop rectangle.
 * Touches go first to the crop detector when showCropRegion is set, and otherwise to the
 * GestureDetector and ScaleGestureDetector, which change displayRect or zoomMode and then call
 * drawFrame. drawFrame rebuilds displayRect from zoomMode in applyZoomMode, keeps the crop
 * rectangle inside the image, then locks, paints and posts the canvas. Nothing draws until a
 * bitmap is set and surfaceChanged has supplied a view size, since isReady checks both.
 */
package com.belbemex.core.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import com.belbemex.core.helpers.ui.DensityScaler
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

// Crop region handles a touch can grab
private const val REGION_NONE = 0
private const val REGION_TOP_LEFT = 1
private const val REGION_TOP_RIGHT = 2
private const val REGION_BOTTOM_LEFT = 3
private const val REGION_BOTTOM_RIGHT = 4
private const val REGION_TOP = 5
private const val REGION_BOTTOM = 6
private const val REGION_LEFT = 7
private const val REGION_RIGHT = 8

class ImageSurfaceView : SurfaceView, SurfaceHolder.Callback {
	constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

	constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

	interface ImageSurfaceListener {
		fun onScaleChanged(scale: Float)
		fun onSingleTap()
		fun onInteractionStart()
	}

	enum class ZoomMode {
		FREE,
		FIT,
		ACTUAL
	}

	var bitmap: Bitmap? = null
		set(value) {
			field = value
			// A null bitmap leaves width and height at -1, which keeps isReady false; any new
			// bitmap drops the old crop rectangle and cached fit size and returns to FIT.
			bitmapWidth = field?.width ?: -1
			bitmapHeight = field?.height ?: -1
			bitmapRect = Rect(0, 0, bitmapWidth, bitmapHeight)
			resetFitSize()
			clearCropRegion()
			zoomMode = ZoomMode.FIT
			drawFrame()
		}
	private lateinit var bitmapRect: Rect

	var eventListener: ImageSurfaceListener? = null

	//=== Cropping =====================================================================================================

	private inner class CropGestureDetector {
		/**
		 * -1 means no drag is in progress; ACTION_DOWN sets it to REGION_NONE or to the grabbed
		 * handle.
		 */
		private var activeHandle = -1

		fun handleTouch(event: MotionEvent): Boolean {
			val crop = cropRegion ?: return false
			// A second finger cancels the drag and returns false, so onTouchEvent hands the event
			// to the pinch and pan detectors.
			if (event.pointerCount > 1) {
				activeHandle = -1
				return false
			}

			val x = event.x
			val y = event.y
			when (event.action) {
				MotionEvent.ACTION_DOWN -> {
					val distanceToTopLeft = sqrt((crop.top - y).pow(2) + (crop.left - x).pow(2))
					val distanceToTopRight = sqrt((crop.top - y).pow(2) + (crop.right - x).pow(2))
					val distanceToBottomLeft = sqrt((crop.bottom - y).pow(2) + (crop.left - x).pow(2))
					val distanceToBottomRight = sqrt((crop.bottom - y).pow(2) + (crop.right - x).pow(2))
					// Corners are tested before edges, so a touch near a corner moves two sides at
					// once, and the first corner within the threshold wins.
					activeHandle = cropHitHandle(distanceToTopLeft, REGION_TOP_LEFT)
					if (activeHandle == REGION_NONE)
						activeHandle = cropHitHandle(distanceToTopRight, REGION_TOP_RIGHT)
					if (activeHandle == REGION_NONE)
						activeHandle = cropHitHandle(distanceToBottomLeft, REGION_BOTTOM_LEFT)
					if (activeHandle == REGION_NONE)
						activeHandle = cropHitHandle(distanceToBottomRight, REGION_BOTTOM_RIGHT)
					if (activeHandle == REGION_NONE)
						activeHandle = cropHitHandleWithEdge(crop.top, y, REGION_TOP, x, crop.left, crop.right)
					if (activeHandle == REGION_NONE)
						activeHandle = cropHitHandleWithEdge(crop.bottom, y, REGION_BOTTOM, x, crop.left, crop.right)
					if (activeHandle == REGION_NONE)
						activeHandle = cropHitHandleWithEdge(crop.left, x, REGION_LEFT, y, crop.top, crop.bottom)
					if (activeHandle == REGION_NONE)
						activeHandle = cropHitHandleWithEdge(crop.right, x, REGION_RIGHT, y, crop.top, crop.bottom)

					// A miss returns false, so the down event reaches the pan and zoom detectors
					// instead.
					return activeHandle > REGION_NONE
				}
				MotionEvent.ACTION_MOVE -> {
					var result = false
					if (activeHandle > REGION_NONE) {
						//region Vertical adjustment
						val safeX = max(0f, min(x, viewWidth))
						val safeY = max(0f, min(y, viewHeight))
						when (activeHandle) {
							REGION_TOP, REGION_TOP_LEFT, REGION_TOP_RIGHT -> crop.top = min(safeY, crop.bottom - (cropPaint.textSize * 1.5f))
							REGION_BOTTOM, REGION_BOTTOM_LEFT, REGION_BOTTOM_RIGHT -> crop.bottom = max(safeY, crop.top + (cropPaint.textSize * 1.5f))
						}
						//endregion
						//region Horizontal adjustment
						when (activeHandle) {
							REGION_LEFT, REGION_TOP_LEFT, REGION_BOTTOM_LEFT -> crop.left = min(safeX, crop.right - (cropPaint.textSize * 3))
							REGION_RIGHT, REGION_TOP_RIGHT, REGION_BOTTOM_RIGHT -> crop.right = max(safeX, crop.left + (cropPaint.textSize * 3))
						}
						//endregion
						drawFrame()
						result = true
					}
					return result
				}
				else -> return false
			}
		}

		/**
		 * A corner is hit when the straight-line distance from the touch is below the threshold.
		 */
		private fun cropHitHandle(distance: Float, handle: Int): Int = when {
			distance < cropTouchThreshold -> handle
			else -> REGION_NONE
		}

		// An edge is hit when the touch is close to it and lies between its two ends
		private fun cropHitHandleWithEdge(edge: Float, position: Float, handle: Int, along: Float, alongMin: Float, alongMax: Float): Int = when {
			abs(edge - position) < cropTouchThreshold && alongMin < along && along < alongMax -> handle
			else -> REGION_NONE
		}
	}

	private val cropGestureDetector by lazy { CropGestureDetector() }
	private val cropPaint by lazy {
		Paint().apply {
			textAlign = Paint.Align.LEFT
			textSize = DensityScaler.dpToPx(12).toFloat()
		}
	}
	private var cropRegion: RectF? = null
	private val cropTouchThreshold by lazy { DensityScaler.dpToPx(36) }
	/**
	 * Converts the crop rectangle from view pixels to fractions of the bitmap. It is null when not
	 * ready, and the whole image (0..1) when no crop exists. For example, with a 1000x2000 bitmap
	 * shown 500x1000 at left 100 and crop left 350: (350 - 100) * 2 / 1000 = 0.5.
	 */
	val cropRegionPercent: RectF?
		get() {
			if (!isReady) return null
			if (cropRegion == null) return RectF(0f, 0f, 1f, 1f)

			val result = RectF(cropRegion!!)
			result.offset(-displayRect.left, -displayRect.top)
			// One ratio, taken from the heights, serves both axes. This holds only while
			// displayRect keeps the bitmap's aspect ratio, as the fit size, ACTUAL mode and
			// uniform zoomTo scaling do.
			val displayRatio = bitmapRect.height().toFloat() / displayRect.height()
			result.left *= displayRatio / bitmapRect.width()
			result.right *= displayRatio / bitmapRect.width()
			result.top *= displayRatio / bitmapRect.height()
			result.bottom *= displayRatio / bitmapRect.height()

			// Clamped to 0..1 because the crop can sit outside the image when drawn before
			// clampCropRegion runs.
			result.left = max(0f, min(result.left, 1f))
			result.right = max(0f, min(result.right, 1f))
			result.top = max(0f, min(result.top, 1f))
			result.bottom = max(0f, min(result.bottom, 1f))
			return result
		}
	var showCropRegion = false

	private fun drawCropOverlay(canvas: Canvas) {
		// A 3 px black stroke under a 1 px red one keeps the border visible on any image. Four
		// translucent rectangles then shade everything outside the crop without overlapping one
		// another.
		if (!showCropRegion || cropRegion == null) return
		cropPaint.apply {
			style = Paint.Style.STROKE

			color = Color.BLACK
			strokeWidth = 3f
			canvas.drawRect(cropRegion!!, this)

			color = Color.RED
			strokeWidth = 1f
			canvas.drawRect(cropRegion!!, this)

			style = Paint.Style.FILL
			color = Color.RED
			canvas.drawText("CROP", cropRegion!!.left + 5, cropRegion!!.top + textSize, this)
			color = Color.argb(100, 0, 0, 0)

			canvas.drawRect(0f, 0f, viewWidth, cropRegion!!.top, this)
			canvas.drawRect(0f, cropRegion!!.bottom, viewWidth, viewHeight, this)
			canvas.drawRect(0f, cropRegion!!.top, cropRegion!!.left, cropRegion!!.bottom, this)
			canvas.drawRect(cropRegion!!.right, cropRegion!!.top, viewWidth, cropRegion!!.bottom, this)
		}
	}

	private fun clearCropRegion() {
		cropRegion = null
	}

	//=== Zoom =========================================================================================================

	var doubleTapZoomEnable = true
	fun zoomToFit() {
		zoomMode = ZoomMode.FIT
		drawFrame()
	}

	fun zoomToActual() {
		zoomMode = ZoomMode.ACTUAL
		drawFrame()
	}

	@SuppressLint("ClickableViewAccessibility")
	override fun onTouchEvent(event: MotionEvent): Boolean {
		// Crop dragging gets the first chance at each event. Disallowing intercept on down stops a
		// scrolling parent from taking over the drag.
		if (showCropRegion && cropGestureDetector.handleTouch(event)) {
			if (event.action == MotionEvent.ACTION_DOWN) {
				parent?.requestDisallowInterceptTouchEvent(true)
			}
			return true
		}
		// Both detectors see every event. Returning true keeps the rest of the gesture coming to
		// this view.
		gestureDetector.onTouchEvent(event)
		scaleGestureDetector.onTouchEvent(event)
		return true
	}

	private var zoomMode: ZoomMode = ZoomMode.FIT

	private val gestureDetector by lazy {
		GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
			override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
				handleSingleTap()
				return true
			}

			override fun onDoubleTap(e: MotionEvent): Boolean {
				handleDoubleTap()
				return true
			}

			// The scroll distance is the previous position minus the current one, so panBy negates
			// it to move the image with the finger.
			override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
				panBy(distanceX, distanceY)
				return true
			}
		})
	}
	private val scaleGestureDetector by lazy {
		ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
			override fun onScale(detector: ScaleGestureDetector): Boolean {
				zoomTo(detector.scaleFactor, detector.focusX, detector.focusY)
				return true
			}
		})
	}

	//region Display
	private val isReady: Boolean
		get() {
			return bitmap != null && viewWidth > 0f && viewHeight > 0f
		}

	private var displayHeight = -1f
	private var displayWidth = -1f
	private val displayRect = RectF()
	private val bitmapPaint = Paint()

	private fun resetFitSize() {
		displayWidth = -1f
		displayHeight = -1f
	}

	private fun computeFitSize() {
		// Compares aspect ratios by cross-multiplying. For example, a 1000x2000 bitmap in a
		// 1080x1920 view gives 2000*1080 > 1000*1920, so it fits the height: 960x1920.
		val fitHeightCheck = bitmapHeight * viewWidth > bitmapWidth * viewHeight
		displayWidth = if (fitHeightCheck) bitmapWidth * viewHeight / bitmapHeight else viewWidth
		displayHeight = if (fitHeightCheck) viewHeight else bitmapHeight * viewWidth / bitmapWidth
	}

	private fun applyZoomMode() {
		// A negative size means the cached fit size is stale after a new bitmap or surface size,
		// so it is recomputed here lazily.
		if (displayWidth < 0f || displayHeight < 0f)
			computeFitSize()
		when (zoomMode) {
			ZoomMode.FREE -> {
				// An image smaller than the view on an axis is kept wholly inside it. A larger one
				// is kept covering the view, so no gap shows at either edge.
				if (displayRect.width() < viewWidth) {
					if (displayRect.left < 0) displayRect.offset(-displayRect.left, 0f)
					if (displayRect.right > viewWidth) displayRect.offset(viewWidth - displayRect.right, 0f)
				} else {
					if (displayRect.left > 0) displayRect.offset(-displayRect.left, 0f)
					if (displayRect.right < viewWidth) displayRect.offset(viewWidth - displayRect.right, 0f)
				}
				if (displayRect.height() < viewHeight) {
					if (displayRect.top < 0) displayRect.offset(0f, -displayRect.top)
					if (displayRect.bottom > viewHeight) displayRect.offset(0f, viewHeight - displayRect.bottom)
				} else {
					if (displayRect.top > 0) displayRect.offset(0f, -displayRect.top)
					if (displayRect.bottom < viewHeight) displayRect.offset(0f, viewHeight - displayRect.bottom)
				}
			}
			// FIT centers the cached fit size in the view. ACTUAL centers the bitmap at one view
			// pixel per bitmap pixel.
			ZoomMode.FIT -> {
				val halfHeight = displayHeight / 2f
				val halfWidth = displayWidth / 2f
				displayRect.left = -halfWidth
				displayRect.top = -halfHeight
				displayRect.right = halfWidth
				displayRect.bottom = halfHeight
				displayRect.offset(viewWidth / 2f, viewHeight / 2f)
			}
			ZoomMode.ACTUAL -> {
				val halfHeight = bitmapRect.bottom / 2f
				val halfWidth = bitmapRect.right / 2f
				displayRect.left = -halfWidth
				displayRect.top = -halfHeight
				displayRect.right = halfWidth
				displayRect.bottom = halfHeight
				displayRect.offset(viewWidth / 2f, viewHeight / 2f)
			}
		}
		// The scale reported is displayed pixels per bitmap pixel, so it is exactly 1 in ACTUAL
		// mode.
		eventListener?.onScaleChanged(displayRect.width() / bitmapWidth)
	}

	private fun clampCropRegion() {
		// The crop rectangle is created lazily, covering the whole displayed image. It is then
		// kept within displayRect, so panning or zooming can shrink it.
		if (showCropRegion && cropRegion == null)
			cropRegion = RectF(displayRect)

		if (cropRegion == null) return

		cropRegion!!.left = max(displayRect.left, min(cropRegion!!.left, displayRect.right))
		cropRegion!!.right = max(displayRect.left, min(cropRegion!!.right, displayRect.right))
		cropRegion!!.top = max(displayRect.top, min(cropRegion!!.top, displayRect.bottom))
		cropRegion!!.bottom = max(displayRect.top, min(cropRegion!!.bottom, displayRect.bottom))
	}

	var viewCache: MutableMap<Int, View> = mutableMapOf()

	internal fun handleSingleTap() {
		eventListener?.onSingleTap()
		performClick()
	}

	// Switches between fit and actual size; a freely zoomed image returns to fit
	internal fun handleDoubleTap() {
		if (!doubleTapZoomEnable) return
		eventListener?.onInteractionStart()
		zoomMode = when (zoomMode) {
			ZoomMode.FREE, ZoomMode.ACTUAL -> ZoomMode.FIT
			ZoomMode.FIT -> ZoomMode.ACTUAL
		}
		drawFrame()
	}

	internal fun panBy(dx: Float, dy: Float) {
		eventListener?.onInteractionStart()
		zoomMode = ZoomMode.FREE
		displayRect.offset(-dx, -dy)
		drawFrame()
	}

	internal fun zoomTo(scaleFactor: Float, pivotX: Float, pivotY: Float) {
		eventListener?.onInteractionStart()
		zoomMode = ZoomMode.FREE
		var newScaleFactor = scaleFactor
		// The width stays between the fit width and the bitmap's pixel width, whichever order they
		// fall in. For example, with fit width 960 and bitmap width 1000, a 980-wide image pinched
		// by 1.1 would reach 1078, so the factor becomes 1000/980.
		val maxWidth = max(bitmapWidth.toFloat(), displayWidth)
		val minWidth = min(bitmapWidth.toFloat(), displayWidth)
		if (displayRect.width() * newScaleFactor > maxWidth) newScaleFactor = maxWidth / displayRect.width()
		if (displayRect.width() * newScaleFactor < minWidth) newScaleFactor = minWidth / displayRect.width()

		// Scales about the pivot: shift it to the origin, scale, then shift it back, so the point
		// under the fingers stays put.
		displayRect.offset(-pivotX, -pivotY)
		displayRect.left *= newScaleFactor
		displayRect.right *= newScaleFactor
		displayRect.top *= newScaleFactor
		displayRect.bottom *= newScaleFactor
		displayRect.offset(pivotX, pivotY)
		drawFrame()
	}

	fun drawFrame() {
		// Layout and crop clamping run before painting, so the crop rectangle follows every pan
		// and zoom.
		if (!isReady) return

		applyZoomMode()
		clampCropRegion()

		val frame = bitmap

		if (null != frame && holder != null) {
			val canvas = holder.lockCanvas()
			// lockCanvas returns null when the surface is not available, and the frame is then
			// skipped.
			if (null != canvas) {
				canvas.drawColor(Color.BLACK)
				canvas.drawBitmap(frame, bitmapRect, displayRect, bitmapPaint)
				drawCropOverlay(canvas)
				holder?.unlockCanvasAndPost(canvas)
			}
		}
	}
	//endregion

	//region SurfaceHolder.Callback
	private var bitmapWidth = -1
	private var bitmapHeight = -1

	private var viewWidth = -1f
	private var viewHeight = -1f

	override fun surfaceCreated(holder: SurfaceHolder) {
	}

	override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
		// The surface size becomes the view size. The fit size is reset because the view's aspect
		// ratio may have changed.
		viewWidth = width.toFloat()
		viewHeight = height.toFloat()
		resetFitSize()
		drawFrame()
	}

	override fun surfaceDestroyed(holder: SurfaceHolder) {
	}
	//endregion

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		holder.addCallback(this)
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		holder.removeCallback(this)
		// Assigning null through the setter also clears the crop rectangle and fit size; its
		// drawFrame call then returns early because isReady is false.
		bitmap?.let {
			it.recycle()
			bitmap = null
		}
	}
}
