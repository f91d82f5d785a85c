/*
 * Draws a circular progress indicator: a filled pie wedge inside a thin ring, both in the same
 * blue. setMax and setProgress store values and request a redraw. draw measures the canvas on
 * every call, so the drawable needs no bounds of its own.
 */
package com.belbemex.core.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.belbemex.core.helpers.ui.DensityScaler;

/**
 * 自定义 Drawable
 */
public class ArcProgressDrawable extends Drawable {

    private int size;
    private int canvasHeight;

    private int max = 100;
    private int progress = 0;
    private Paint fillPaint;
    private Paint strokePaint;
    private RectF fillRect;
    private RectF strokeRect;
    /**
     * Stroke width is 2dp in pixels. Inset is half of it because a stroke is centred on its path,
     * so the ring is pulled in to keep its outer edge inside the square.
     */
    private int strokeWidth = DensityScaler.dpToPx(2);
    private int inset = strokeWidth/2;


    public ArcProgressDrawable(){
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setARGB(255, 45, 99, 171);
        fillRect = new RectF(0,0,0,0);
        fillPaint.setAntiAlias(true);
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setARGB(255, 45, 99, 171);
        strokeRect = new RectF(0,0,0,0);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);
    }


    public void setMax(int max){
        this.max = max;
        // With progress at 0 the sweep is 0 for any max, so a redraw matters only once progress is
        // set.
        if (progress != 0){
            invalidateSelf();
        }
    }

    public void setProgress(int progress){

        this.progress = progress;
        invalidateSelf();
    }


    @Override
    public void draw(Canvas canvas) {
        size = canvas.getWidth();
        canvasHeight = canvas.getHeight();
        // The square's side is the smaller canvas dimension, anchored at the top-left corner.
        if(size > canvasHeight){
            size = canvasHeight;
        }

        fillRect.set(0, 0, size, size);
        strokeRect.set(inset, inset, size-inset, size-inset);
        canvas.drawArc(strokeRect, 0, 360, true, strokePaint);
        if(max > 0){
            // The sweep starts at 12 o'clock (-90 degrees), runs clockwise and uses integer
            // division: progress 25 of max 100 gives 25*360/100 = 90 degrees, a quarter wedge.
            canvas.drawArc(fillRect, -90, progress*360/max, true, fillPaint);
        }else{
            canvas.drawArc(fillRect, -90, 0, true, fillPaint);
        }
    }


    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int width) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

}
