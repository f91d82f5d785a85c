/*
 * A square touch pad that holds one point with x and y each in -1 to 1, y positive upwards. onDraw
 * paints a bordered grid with a thicker centre cross and a dot at the value, and onTouchEvent maps
 * the finger back through the same padding scale into setValue, which clamps, requests a redraw
 * and notifies the listener. Both coordinates stay NaN, and no dot is drawn, until a value is set.
 */
package com.belbemex.core.views;


import com.belbemex.core.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;


public class GridInputView extends View {

	public interface OnValueChangedListener {
		void onValueChanged(float xValue, float yValue);
	}

	private static final int defaultColour = Color.parseColor("#EE6DCE");

	private final Paint centerLinePaint;
	private float dotRadius;
	private final Paint dotPaint;
	/**
	 * Cells on each side of the centre line; each axis has twice this many.
	 */
	private int halfGridSpaceCount;
	private final Paint borderPaint;
	private final Paint gridPaint;
	private final PointF value = new PointF();
	private OnValueChangedListener listener;

	public GridInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		value.x = Float.NaN;
		value.y = Float.NaN;
		// Runs before the styled attributes are read, so default padding is in place when the XML
		// gives none.
		applyPadding(context, attrs);
		float defaultDotSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GridInputView);

		final int dotColour = typedArray.getColor(R.styleable.GridInputView_dotColour, defaultColour);
		final int gridColour = typedArray.getColor(R.styleable.GridInputView_gridColour, Color.WHITE);
		this.dotRadius = typedArray.getDimension(R.styleable.GridInputView_dotRadius, defaultDotSize);
		this.halfGridSpaceCount = typedArray.getInt(R.styleable.GridInputView_halfGridSpaceCount, 5);

		typedArray.recycle();

		dotPaint = new Paint();
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setColor(dotColour);

		centerLinePaint = new Paint();
		centerLinePaint.setStyle(Paint.Style.STROKE);
		centerLinePaint.setColor(gridColour);
		centerLinePaint.setStrokeWidth(8);

		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(gridColour);
		borderPaint.setStrokeWidth(4);

		gridPaint = new Paint();
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(gridColour);
		gridPaint.setStrokeWidth(2);
	}

	/**
	 * Applies 12dp on all four sides only when the layout sets none of the listed padding
	 * attributes; setting just one, such as paddingTop, keeps the XML values.
	 */
	private void applyPadding(Context context, AttributeSet attrs) {
		int[] sa = new int[] {
				android.R.attr.padding,
				android.R.attr.paddingLeft,
				android.R.attr.paddingTop,
				android.R.attr.paddingRight,
				android.R.attr.paddingBottom,
				android.R.attr.paddingStart,
				android.R.attr.paddingEnd,
		};
		TypedArray typedArray = context.obtainStyledAttributes(attrs, sa);
		boolean hasPadding = false;
		for (int i = 0; i < sa.length; i++) {
			if (typedArray.hasValue(i)) {
				hasPadding = true;
				break;
			}
		}
		typedArray.recycle();
		if (!hasPadding) {
			int defPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
			setPadding(defPadding, defPadding, defPadding, defPadding);
		}
	}

	public boolean hasValue() {
		return !Float.isNaN(value.x) && !Float.isNaN(value.y);
	}

	/**
	 * Values past either end clamp to -1 or 1, and the listener is called on every call even when
	 * nothing changed. NaN passes through unchanged because both comparisons are false for it.
	 */
	public void setValue(float x, float y) {
		value.x = clampValue(x);
		value.y = clampValue(y);
		invalidate();
		if (listener != null)
			listener.onValueChanged(value.x, value.y);
	}

	/**
	 * Returns the view's own PointF, so changing its fields alters the stored value without a
	 * redraw or a listener call.
	 */
	public PointF getValue() {
		return value;
	}

	@Override
	public boolean willNotDraw() {
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		// Scale grid to allow for padding space on X/Y
		canvas.save();
		// The scale and translate together make padding plus grid fill the canvas. With width 200
		// and padding 20 on each side, scaleX is 200/240, about 0.833, so the grid spans about 167
		// pixels starting about 17 in.
		float scaleX = (w * 1f) / (w + getPaddingLeft() + getPaddingRight());
		float scaleY = (h * 1f) / (h + getPaddingTop() + getPaddingBottom());
		canvas.scale(scaleX, scaleY);
		canvas.translate(getPaddingLeft(), getPaddingTop());

		int gridSplits = halfGridSpaceCount * 2;

		canvas.drawRect(0, 0, w, h, borderPaint);

		// Vertical lines
		float xStep = (w * 1f) / gridSplits;
		for (int i = 1; i < gridSplits; i++) {
			// With halfGridSpaceCount 5 there are 10 splits and 9 inner lines per axis, and the
			// fifth uses the thicker centre paint.
			canvas.drawLine(i * xStep, 0, i * xStep, h, i == halfGridSpaceCount ? centerLinePaint : gridPaint);
		}
		// horizontal lines
		float yStep = (h * 1f) / gridSplits;
		for (int i = 1; i < gridSplits; i++) {
			canvas.drawLine(0, i * yStep, w, i * yStep, i == halfGridSpaceCount ? centerLinePaint : gridPaint);
		}
		if (hasValue())
			canvas.drawCircle(toPixel(value.x, w), toPixel(-value.y, h), dotRadius, dotPaint);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Height is forced to the measured width, so the view is square whatever its height spec.
		int w = getMeasuredWidth();
		setMeasuredDimension(w, w);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Keeps parents such as scroll containers from taking over the gesture while the finger
		// drags.
		getParent().requestDisallowInterceptTouchEvent(true);
		float x = event.getX();
		float y = event.getY();
		// Maps into the grid as drawn inside the padding: its left edge gives -1 and its centre
		// gives 0. Points outside the grid clamp to ±1.
		float newX = toNormalized(x * (getWidth() + getPaddingLeft() + getPaddingRight()) / getWidth() - getPaddingLeft(), getWidth());
		float newY = -toNormalized(y * (getHeight() + getPaddingTop() + getPaddingBottom()) / getHeight() - getPaddingTop(), getHeight());
		// Down, move and up all set the value, so the dot follows the finger; returning true keeps
		// the rest of the gesture coming here.
		setValue(newX, newY);
		return true;
	}

	/**
	 * This and the setters below only change state; the change shows at the next redraw.
	 */
	public void setDotColour(int dotColour) {
		this.dotPaint.setColor(dotColour);
	}

	public void setDotRadius(int dotRadius) {
		this.dotRadius = dotRadius;
	}

	public void setGridColour(int gridColour) {
		this.borderPaint.setColor(gridColour);
		this.gridPaint.setColor(gridColour);
		this.centerLinePaint.setColor(gridColour);
	}

	public void setHalfGridSpaceCount(int halfGridSpaceCount) {
		this.halfGridSpaceCount = halfGridSpaceCount;
	}

	public void setOnValueChangedListener(OnValueChangedListener listener) {
		this.listener = listener;
	}

	private float clampValue(float value) {
		if (value > 1) {
			value = 1;
		}
		if (value < -1) {
			value = -1;
		}
		return value;
	}

	private float toPixel(float normalized, int range) {
		// Maps -1 to 1 onto 0 to range: -1 gives 0, 0 gives range / 2 and 1 gives range;
		// toNormalized is its inverse.
		return ((normalized + 1) / 2) * range;
	}

	private float toNormalized(float pixels, int range) {
		return (pixels / range) * 2 - 1;
	}
}
