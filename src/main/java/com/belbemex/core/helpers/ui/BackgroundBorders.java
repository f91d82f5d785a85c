/*
 * Turns a BackgroundBorderModel into view padding plus a background. Each side's weight and colour
 * falls back to the model's all-borders value, and the results fill a BorderSpec. The view then
 * gets padding equal to the weights. When any side has a weight, the background becomes a
 * BorderDrawable that paints the fill colour and the side strips inside that padding; otherwise
 * only a plain colour is set, or the background is cleared.
 */
package com.belbemex.core.helpers.ui;

import android.view.View;

import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.models.base.BackgroundBorderModel;

public abstract class BackgroundBorders {

    /**
     * Sets padding and background for a view based on the given model
     * @param model Model to use
     * @param view view to apply the settings on
     */
    public static void apply(final BackgroundBorderModel model, View view) {
        final int DEFAULT_PADDING = 0;
        Integer borderLeftWeight = model.getBorderLeftWeight();
        Integer borderTopWeight = model.getBorderTopWeight();
        Integer borderRightWeight = model.getBorderRightWeight();
        Integer borderBottomWeight = model.getBorderBottomWeight();
        // A side weight of 0 means unset and takes the all-borders weight, so a side cannot be
        // forced to 0 while the all-borders weight is non-zero: left 0 with all 3 gives left 3.
        // Each weight is unboxed for this comparison, so the model must return non-null weights.
        borderLeftWeight = borderLeftWeight == DEFAULT_PADDING ? model.getAllBordersWeight() : borderLeftWeight;
        borderTopWeight = borderTopWeight == DEFAULT_PADDING ? model.getAllBordersWeight() : borderTopWeight;
        borderRightWeight = borderRightWeight == DEFAULT_PADDING ? model.getAllBordersWeight() : borderRightWeight;
        borderBottomWeight = borderBottomWeight == DEFAULT_PADDING ? model.getAllBordersWeight() : borderBottomWeight;
        
        BorderSpec borderSpec = new BorderSpec();
        borderSpec.paddingLeft = borderLeftWeight;
        borderSpec.paddingTop= borderTopWeight;
        borderSpec.paddingRight= borderRightWeight;
        borderSpec.paddingBottom= borderBottomWeight;
        
        String borderLeftColor = model.getBorderLeftColour();
        String borderTopColor = model.getBorderTopColour();
        String borderRightColor = model.getBorderRightColour();
        String borderBottomColor = model.getBorderBottomColour();
        // A null or empty side colour takes the all-borders colour. If that is also null or empty,
        // the side colour stays null, and BorderDrawable skips that strip even when its weight is
        // non-zero.
        borderLeftColor = (borderLeftColor == null || borderLeftColor.isEmpty())?model.getAllBordersColour():borderLeftColor;
        if(borderLeftColor != null && !borderLeftColor.isEmpty()) {
            borderSpec.borderLeftColour = ValueParser.parseColor(borderLeftColor);
        }else {
            borderSpec.borderLeftColour = null;
        }
        borderTopColor = (borderTopColor == null || borderTopColor.isEmpty())?model.getAllBordersColour():borderTopColor;
        if(borderTopColor != null && !borderTopColor.isEmpty()) {
            borderSpec.borderTopColour = ValueParser.parseColor(borderTopColor);
        }else{
            borderSpec.borderTopColour = null;
        }
        borderRightColor = (borderRightColor == null || borderRightColor.isEmpty())?model.getAllBordersColour():borderRightColor;
        if(borderRightColor != null && !borderRightColor.isEmpty()){
            borderSpec.borderRightColour = ValueParser.parseColor(borderRightColor);
        }else{
            borderSpec.borderRightColour = null;
        }
        borderBottomColor = (borderBottomColor == null || borderBottomColor.isEmpty())?model.getAllBordersColour():borderBottomColor;
        if(borderBottomColor != null && !borderBottomColor.isEmpty()) {
            borderSpec.borderBottomColour = ValueParser.parseColor(borderBottomColor);
        }else{
            borderSpec.borderBottomColour = null;
        }

        // Only a null background colour is skipped. An unset background leaves backgroundColour
        // null, which clears the view background when there are no borders.
        String backgroundColor = model.getBackgroundColour();
        if(backgroundColor != null){
            borderSpec.backgroundColour = ValueParser.parseColor(backgroundColor);
        }
        
        //set the data into the real thing
        view.setPadding(borderSpec.paddingLeft, borderSpec.paddingTop, borderSpec.paddingRight, borderSpec.paddingBottom);
        // Padding is applied first in every case, so the strips BorderDrawable draws sit in the
        // padding area and the content is inset by the border thickness.
        if(borderSpec.paddingLeft != 0 || borderSpec.paddingTop != 0 || borderSpec.paddingRight != 0 || borderSpec.paddingBottom != 0 ){
            view.setBackground(new BorderDrawable(borderSpec));
        }else{//no borders, background is drawn using normal color
            if(borderSpec.backgroundColour == null){
                view.setBackground(null);
            }else {
                view.setBackgroundColor(borderSpec.backgroundColour);
            }
        }
    }
}
