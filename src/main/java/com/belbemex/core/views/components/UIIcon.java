/*
 * Deprecated image box variant that adds an icon name and keeps its own stretch type next to the
 * base one. The two-argument constructor reads the base and icon attributes and paints a yellow
 * background.
 */
package com.belbemex.core.views.components;


import com.belbemex.core.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.belbemex.core.helpers.ui.ImageLoader;

@Deprecated
public class UIIcon extends UIImageBox {
    private String iconName;

    private int stretchType;

    public UIIcon(Context context) {
        // Calls the base constructor directly rather than this(context, null), so this path skips
        // the icon attributes and the yellow background.
        super(context, null);
    }

    public UIIcon(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UIIcon, 0, 0);
        try {
            this.iconName = typedArray.getString(R.styleable.UIIcon_iconName);
            // Read after the base constructor, which may already have called the overridden
            // setStretchType below; this attribute value replaces the field set there without
            // changing the scale type.
            this.stretchType = typedArray.getInt(R.styleable.UIIcon_stretchType, 0);
        } finally {
            typedArray.recycle();
        }
        this.setBackgroundColor(Color.YELLOW);
    }

    public String getIconName() {
        return this.iconName;
    }

    @Override
    public int getStretchType() {
        return this.stretchType;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    /**
     * Decodes to the size the layout gives the view. Null bytes or a failed decode leave the
     * current image in place.
     */
    public void setImageByteData(byte[] bytes) {
        if (bytes != null) {
            // getLayoutParams must be non-null here, so the view needs layout params before this
            // is called.
            ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
            Bitmap bitmapLoadBounds = ImageLoader.decodeBytes(bytes, layoutParams.width, layoutParams.height);
            if (bitmapLoadBounds != null) {
                this.setImageBitmap(bitmapLoadBounds);
            }
        }
    }

    @Override
    public void setStretchType(int stretchType) {
        this.stretchType = stretchType;
        super.setStretchType(stretchType);
    }
}
