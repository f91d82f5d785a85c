package com.belbemex.core.controllers.components;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;

import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.helpers.ui.ImageLoader;
import com.belbemex.core.models.components.TrueFalseImageComponentModel;
import com.belbemex.core.views.components.UITrueFalseImage;

import unnamed.DataComponentView;

/**
 * Shows one of two images depending on a boolean. The model's truth value is used when no value is
 * stored.
 */
public class TrueFalseImageController extends DataComponentView<TrueFalseImageComponentModel, UITrueFalseImage> {

    private TrueFalseImageComponentModel model5;
    private UITrueFalseImage view5;


    @Override
    public void setModel(TrueFalseImageComponentModel model) {
        super.setModel(model);
        this.model5 = model;
    }

    @Override
    public void setView(UITrueFalseImage view) {
        super.setView(view);
        this.view5 = view;
    }


    private boolean resolveTruthState() {
        // get boolean value set by (strongly typed) data model
        String value = getValueString();
        if (value != null){
            return ValueParser.parseBoolean(value);
        }

        // use default defined in model if no value is set
        return model5.getTruthValue();
    }

    @Override
    protected void onRender(Bundle savedInstanceState, boolean isPopup) {
        super.onRender(savedInstanceState, isPopup);

        // Data for both states is set on the view, while only the image for the current state is
        // decoded below.
        view5.setTrueImageData(model5.getTrueImageData());
        view5.setFalseImageData(model5.getFalseImageData());
        view5.setTrueImageName(model5.getTrueImageName());
        view5.setFalseImageName(model5.getFalseImageName());
        view5.setTrueFileType(model5.getTrueFileType());
        view5.setFalseFileType(model5.getFalseFileType());
        view5.setTrueMimeType(model5.getTrueMimeType());
        view5.setFalseMimeType(model5.getFalseMimeType());

        Boolean truthValue = resolveTruthState();
        view5.setTruthValue(truthValue);

        // Load bitmap
        ViewGroup.LayoutParams layoutParams = view5.getLayoutParams();

        // The size comes from the layout params. These hold MATCH_PARENT (-1) or WRAP_CONTENT (-2)
        // instead of pixels when set that way.
        Bitmap bitmap;
        if (truthValue) {
            bitmap = ImageLoader.loadScaled(model5.getTrueImageData(), layoutParams.width, layoutParams.height);
        } else {
            bitmap = ImageLoader.loadScaled(model5.getFalseImageData(), layoutParams.width, layoutParams.height);
        }

        // A null bitmap leaves whatever image the view already shows.
        if (bitmap != null) {
            view5.setImageBitmap(bitmap);
        }

        Integer stretchType = model5.getStretchType();
        view5.setStretchType(stretchType);
    }
}
