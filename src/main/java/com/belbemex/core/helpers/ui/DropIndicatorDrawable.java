/*
 * Acts both as a drag listener and as the drawable it paints. While a drag hovers over a target
 * view, the target's background is swapped for this drawable, which draws a line along the
 * target's top or bottom edge depending on which half the pointer is in. On drop, the dragged view
 * is removed from its parent and reinserted just before or after the target. Replaced backgrounds
 * are kept in a weak map and put back on exit, drop or drag end. The drag's local state must be
 * the dragged View, and one above flag is shared by every view this listener serves.
 */
package com.belbemex.core.helpers.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

/**
 *  Drawable that can be painted on ui element to show where it is going to be dropped
 * */
public class DropIndicatorDrawable extends Drawable implements View.OnDragListener {
    // when false shows at bottom
    private boolean above;
    private Paint paint = new Paint();
    // backgrounds the views had before this drawable was painted on them
    private final Map<View, Drawable> originalBackgrounds = new WeakHashMap<>();

    /**
     * The 5 px stroke with fill-and-stroke sets the thickness of the indicator line.
     */
    public DropIndicatorDrawable(int color) {
        paint.setColor(color);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Removing first lets indexOfChild see the list without the dragged view: children [A, D, B],
     * D dropped on B with above false gives B at 1, so D goes to 2, giving [A, B, D]. With above
     * true it goes to 1, before B.
     */
    private void moveView(View dragged, View view) {
        if (dragged == view)
            return;
        ViewGroup container = (ViewGroup)dragged.getParent();
        container.removeView(dragged);
        int viewPos = container.indexOfChild(view);
        if (!above) {
            viewPos++;
        }
        container.addView(dragged, viewPos);
    }

    /**
     * Only a view currently showing this drawable is touched, and its map entry is taken out as it
     * is restored.
     */
    private void restoreBackground(View view) {
        if (view.getBackground() == this) {
            view.setBackground(originalBackgrounds.remove(view));
        }
    }

    // Drawable implementation

    @Override
    public void draw(Canvas canvas) {
        if (above) {
            canvas.drawLine(0, 0,
                canvas.getWidth(), 0, paint);
        } else {
            canvas.drawLine(0, canvas.getHeight(),
                canvas.getWidth(), canvas.getHeight(), paint);
        }
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    // drag handling

    @Override
    public boolean onDrag(final View view, DragEvent event) {
        int action = event.getAction();
        final View dragged = (View) event.getLocalState();
        switch (action) {
            case DragEvent.ACTION_DROP:
                // The move is posted, so the hierarchy changes only after this drag callback has
                // returned.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        moveView(dragged, view);
                    }
                });
                restoreBackground(view);
                break;
            case DragEvent.ACTION_DRAG_STARTED:
                dragged.setAlpha(0.5f);
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                // The upper half counts as above: with height 100, y 50 gives 100 <= 100, true; y
                // 51 gives false.
                above = event.getY() * 2 <= view.getHeight();
                // The old background is saved only on the first hover event, so later events never
                // record this drawable as the original.
                if (view.getBackground() != this) {
                    originalBackgrounds.put(view, view.getBackground());
                    view.setBackground(this);
                }
                view.invalidate();
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                dragged.setAlpha(1f); // back to original
                restoreBackground(view);
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                restoreBackground(view);
                break;

        }
        // Returning true for every event, including DRAG_STARTED, keeps this view receiving the
        // rest of the drag.
        return true;
    }
}
