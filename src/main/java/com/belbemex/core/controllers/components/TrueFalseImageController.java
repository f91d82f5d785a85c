/*
 * Shows one of two images depending on a boolean state. onRender copies both images' data, names,
 * file types and MIME types onto the view, settles the state from the stored value or the model's
 * default, then decodes only the matching image at the view's layout size and applies the stretch
 * type.
 */
package com.belbemex.core.controllers.components;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;

import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.helpers.ui.ImageLoader;
import com.belbemex.core.models.components.TrueFalseImageComponentModel;
import com.belbemex.core.views.components.UITrueFalseImage;

import unnamed.DataComponentView;

public class TrueFalseImageController extends DataComponentView<TrueFalseImageComponentModel, UITrueFalseImage> {

    private TrueFalseImageComponentModel model;
    private UITrueFalseImage view;


    @Override
    public void setModel(TrueFalseImageComponentModel model) {
        super.setModel(model);
        this.model = model;
    }

    @Override
    public void setView(UITrueFalseImage view) {
        super.setView(view);
        this.view = view;
    }


    /**
     * A stored value string takes priority; the model's truth value applies only when there is
     * none.
     */
    private boolean resolveTruthState() {
        // get boolean value set by (strongly typed) data model
        String value = getValueString();
        if (value != null){
            return ValueParser.parseBoolean(value);
        }

        // use default defined in model if no value is set
        return model.getTruthValue();
    }

    @Override
    protected void onRender(Bundle savedInstanceState, boolean isPopup) {
        super.onRender(savedInstanceState, isPopup);

        view.setTrueImageData(model.getTrueImageData());
        view.setFalseImageData(model.getFalseImageData());
        view.setTrueImageName(model.getTrueImageName());
        view.setFalseImageName(model.getFalseImageName());
        view.setTrueFileType(model.getTrueFileType());
        view.setFalseFileType(model.getFalseFileType());
        view.setTrueMimeType(model.getTrueMimeType());
        view.setFalseMimeType(model.getFalseMimeType());

        Boolean truthValue = resolveTruthState();
        view.setTruthValue(truthValue);

        // Load bitmap
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        // Only the image for the current state is decoded, sized to the layout params' width and
        // height.
        Bitmap bitmap;
        if (truthValue) {
            bitmap = ImageLoader.loadScaled(model.getTrueImageData(), layoutParams.width, layoutParams.height);
        } else {
            bitmap = ImageLoader.loadScaled(model.getFalseImageData(), layoutParams.width, layoutParams.height);
        }

        // When decoding returns null the view keeps whatever bitmap it already had.
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }

        Integer stretchType = model.getStretchType();
        view.setStretchType(stretchType);
    }
}
