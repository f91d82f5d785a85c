/*
 * Mutable holder for the background and per-side border settings that BorderDrawable reads. Each
 * padding doubles as that side's strip thickness, and a null side colour means that strip is not
 * drawn.
 */
package com.belbemex.core.helpers.ui;

import android.graphics.drawable.Drawable;

/**
 * Holds values for borders and backgrounds.
 */

public class BorderSpec {
    public Drawable backgroundDrawable;
    public Integer backgroundColour;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    public Integer borderLeftColour;
    public Integer borderTopColour;
    public Integer borderRightColour;
    public Integer borderBottomColour;

    public void setAllColours(int colour){
        borderTopColour = borderBottomColour = borderLeftColour = borderRightColour = colour;
    }
    public void setAllPaddings(int padding){
        paddingTop = paddingBottom = paddingLeft = paddingRight = padding;
    }
}
