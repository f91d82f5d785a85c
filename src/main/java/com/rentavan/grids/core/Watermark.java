package com.rentavan.grids.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The trial text the grid draws over its centre while trial mode is on.
 */
final class Watermark {
    private static final String TEXT = "Trial";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();

    Watermark(Context context) {
        paint.setColor(Color.argb(0x60, 0x80, 0x80, 0x80));
        paint.setTextSize(48 * context.getResources().getDisplayMetrics().density);
        paint.getTextBounds(TEXT, 0, TEXT.length(), bounds);
    }

    int getWidth() {
        return bounds.width();
    }

    int getHeight() {
        return bounds.height();
    }

    /**
     * Draws with its top-left corner at the canvas origin.
     */
    void draw(Canvas canvas) {
        canvas.drawText(TEXT, -bounds.left, -bounds.top, paint);
    }
}
