package com.belbemex.core.controllers.components;

import android.os.Bundle;

import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.models.components.ShapeModel;
import com.belbemex.core.views.components.UIShape;

import unnamed.DataComponentView;

/**
 * Colours go through ValueParser.parseColor. The shape and border weight go to the view as given.
 */
public class ShapeController extends DataComponentView<ShapeModel, UIShape> {

    private ShapeModel model3;
    private UIShape view3;

    @Override
    public void setModel(ShapeModel model) {
        super.setModel(model);
        this.model3 = model;
    }

    @Override
    public void setView(UIShape view) {
        super.setView(view);
        this.view3 = view;
    }

    @Override
    protected void onRender(Bundle savedInstanceState, boolean isPopup) {
        super.onRender(savedInstanceState, isPopup);

        // Relies on setModel and setView having run first, since model3 and view3 are set only
        // there.
        view3.setShape(model3.getShape());
        view3.setBackgroundColor(ValueParser.parseColor(model3.getFillColour()));
        view3.setBorderWeight(model3.getBorderWeight());
        view3.setBorderColor(ValueParser.parseColor(model3.getBorderColour()));
    }
}
