/*
 * Draws a solid border of borderWeight pixels around a FrameLayout's children, in the color given
 * to setBorderColor. The shape and weight can come from layout attributes.
 */
package com.belbemex.core.views.components;


import com.belbemex.core.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;


public class UIShape extends FrameLayout
{
    private int shape;
    private Paint paint = new Paint();
    /**
     * Stays 0, fully transparent, until setBorderColor is called.
     */
    private int borderColor;
    private Rect borderRect = new Rect();
    private int borderWeight;

    public UIShape(Context context)
    {
        this(context, null);
    }

    public UIShape(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        // A ViewGroup skips onDraw unless told otherwise, and the border is drawn there.
        setWillNotDraw(false);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.UIShape, 0, 0);

        try
        {
            shape = typedArray.getInt(R.styleable.UIShape_shape, 0);
            // A weight of 0, the default, draws no border.
            borderWeight = typedArray.getInt(R.styleable.UIShape_borderWeight, 0);
        }
        finally
        {
            typedArray.recycle();
        }
    }

    public int getBorderWeight()
    {
        return borderWeight;
    }

    public int getShape()
    {
        return shape;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        paint.setColor(borderColor);

        if (borderWeight > 0)
        {
            // Padding equal to the weight keeps the children inside the border strips.
            setPadding(borderWeight, borderWeight, borderWeight, borderWeight);

            // Four strips cover the edges, with each corner covered by exactly one strip. For a
            // 100×50 view with weight 4: top (4,0,96,4), left (0,0,4,46), bottom (0,46,96,50),
            // right (96,0,100,50).
            borderRect.set(borderWeight, 0, getWidth() - borderWeight, borderWeight);
            canvas.drawRect(borderRect, paint);

            borderRect.set(0, 0, borderWeight, getHeight() - borderWeight);
            canvas.drawRect(borderRect, paint);

            borderRect.set(0, getHeight() - borderWeight, getWidth() - borderWeight, getHeight());
            canvas.drawRect(borderRect, paint);

            borderRect.set(getWidth() - borderWeight, 0, getWidth(), getHeight());
            canvas.drawRect(borderRect, paint);
        }
    }

    public void setBorderColor(int borderColor)
    {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setBorderWeight(int borderWeight)
    {
        this.borderWeight = borderWeight;

        if (borderWeight > 0)
        {
            invalidate();
            requestLayout();
        }
    }

    public void setShape(int shape)
    {
        this.shape = shape;
    }
}
