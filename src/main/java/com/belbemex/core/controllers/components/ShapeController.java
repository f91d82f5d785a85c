/*
 * Applies a shape model's shape, fill colour, border weight and border colour to its UIShape when
 * rendered.
 */
package com.belbemex.core.controllers.components;

import android.os.Bundle;

import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.models.components.ShapeModel;
import com.belbemex.core.views.components.UIShape;

import unnamed.DataComponentView;

public class ShapeController extends DataComponentView<ShapeModel, UIShape> {

    private ShapeModel model;
    private UIShape view;

    @Override
    public void setModel(ShapeModel model) {
        super.setModel(model);
        this.model = model;
    }

    @Override
    public void setView(UIShape view) {
        super.setView(view);
        this.view = view;
    }

    @Override
    protected void onRender(Bundle savedInstanceState, boolean isPopup) {
        super.onRender(savedInstanceState, isPopup);

        // Relies on setModel and setView having run first, since model and view are set only
        // there.
        view.setShape(model.getShape());
        // Colour strings are converted with ValueParser.parseColor before they reach the view.
        view.setBackgroundColor(ValueParser.parseColor(model.getFillColour()));
        view.setBorderWeight(model.getBorderWeight());
        view.setBorderColor(ValueParser.parseColor(model.getBorderColour()));
    }
}
