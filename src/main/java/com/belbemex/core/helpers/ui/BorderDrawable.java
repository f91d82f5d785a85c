/*
 * Draws a background and up to four solid side strips from a BorderSpec, sized against the canvas
 * it is given. BackgroundBorders installs it when any side weight is non-zero. Each strip is as
 * thick as the matching padding, so it fills the view's padding area.
 */
package com.belbemex.core.helpers.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Custom drawable class used for drawing borders
 */

public class BorderDrawable extends Drawable {
    private final BorderSpec borders;
    private final Paint paint;
    private final Rect clipRect;

    public BorderDrawable(BorderSpec borders) {
        this.paint = new Paint();
        this.clipRect = new Rect();
        this.borders = borders;
    }

    @Override
    public void draw(Canvas canvas) {
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        // The fill colour is drawn first, then the optional drawable with whatever bounds it
        // already has, then the strips, so the strips always paint over the background.
        if (borders.backgroundColour != null) {
            canvas.drawColor(borders.backgroundColour);
        }
        if(borders.backgroundDrawable != null){
            borders.backgroundDrawable.draw(canvas);
        }
        
        // A strip is drawn only when its thickness is non-zero and its colour is non-null. Strips
        // overlap at the corners and later ones win: top covers left, right covers top, and bottom
        // covers both.
        if (borders.paddingLeft != 0 && borders.borderLeftColour != null) {
            paint.setColor(borders.borderLeftColour);
            clipRect.set(0, 0, borders.paddingLeft, canvasHeight);
            canvas.drawRect(clipRect, paint);
        }
        if (borders.paddingTop != 0 && borders.borderTopColour != null) {
            paint.setColor(borders.borderTopColour);
            clipRect.set(0, 0, canvasWidth, borders.paddingTop);
            canvas.drawRect(clipRect, paint);
        }
        if (borders.paddingRight != 0 && borders.borderRightColour != null) {
            paint.setColor(borders.borderRightColour);
            clipRect.set(canvasWidth - borders.paddingRight, 0, canvasWidth, canvasHeight);
            canvas.drawRect(clipRect, paint);
        }
        if (borders.paddingBottom != 0 && borders.borderBottomColour != null) {
            paint.setColor(borders.borderBottomColour);
            clipRect.set(0, canvasHeight - borders.paddingBottom, canvasWidth, canvasHeight);
            canvas.drawRect(clipRect, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        //do nothing
    }

    @Override
    public int getOpacity() {
        // Reported as opaque whatever the colours are.
        return PixelFormat.OPAQUE;
    }

    @Override
    public ConstantState getConstantState() {
        return new ConstantState(){

            @Override
            public Drawable newDrawable() {
                // Drawables created from this state are this same instance, so every holder shares
                // one drawable and one BorderSpec.
                return BorderDrawable.this;
            }

            @Override
            public int getChangingConfigurations() {
                return 0;
            }
        };
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        //do nothing
    }
}
