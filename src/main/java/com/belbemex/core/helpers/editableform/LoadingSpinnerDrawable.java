package com.belbemex.core.helpers.editableform;


import com.belbemex.core.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.belbemex.core.helpers.ui.BitmapLoader;

class LoadingSpinnerDrawable extends Drawable implements Runnable
{
	private final Bitmap bitmap;
	private final Paint paint;
	private final Rect clipRect;
	private final int fillColor;
	private final int height;
	private final long totalTicks;
	private final long periodMs;
	private final int width;
	private long elapsedTicks = 0;

	/**
	 * One time progress drawable that reveals the bitmap from left to right
	 * @param context A valid Android context
	 * @param w Size of the icon, width
	 * @param h Size of the icon, height
	 * @param fill fill color
	 * @param runLength Run length in milliseconds
	 * @param period Number of ticks per second
	 */
	public LoadingSpinnerDrawable(Context context, int w, int h, int fill, long runLength, long period)
	{
		super();
		width = w;
		height = h;
		fillColor = fill;
		// period is ticks per second. E.g. runLength 2000 and period 30 give 60 ticks, with tick i
		// scheduled at i*1000/30 ms, about 33 ms apart.
		totalTicks = (runLength * period) / 1000;
		periodMs = period;

		clipRect = new Rect(0, 0, 0, height);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		bitmap = BitmapLoader.decodeResource(context, R.drawable.progressFill, w, h);
	}

	/**
	 * Call to start the animation
	 */
	public void scheduleTicks()
	{
		// schedule ticks
		for (int i = 0; i < totalTicks; i++)
		{
			// scheduleSelf goes through the drawable's callback, so this must be called after the
			// drawable is attached to a view.
			scheduleSelf(this, (long) (SystemClock.uptimeMillis() + (((double) i) * 1000.0 / (double) periodMs)));
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		canvas.drawColor(fillColor);

		// Reveal width grows in proportion to ticks run, e.g. width 120 with 15 of 60 ticks shows
		// 30 px. elapsedTicks only grows.
		clipRect.right = (int) ((((long) width) * elapsedTicks) / totalTicks);
		canvas.drawBitmap(bitmap, clipRect, clipRect, paint);
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha)
	{
	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{
	}

	/**
	 * Advances the animation by one tick
	 */
	@Override
	public void run()
	{
		elapsedTicks++;
		invalidateSelf();
	}
}
