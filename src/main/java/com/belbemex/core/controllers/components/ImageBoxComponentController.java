/*
 * Fills an image box view from its model on render. The image data comes from the component's
 * value string when that holds a JSON object with an "ImageData" entry, and from the model
 * otherwise. setModel and setView store the typed references that onRender uses.
 */
package com.belbemex.core.controllers.components;

import android.os.Bundle;

import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.models.components.ImageBoxModel;
import com.belbemex.core.views.components.UIImageBox;

import java.util.HashMap;

import unnamed.DataComponentView;

public class ImageBoxComponentController extends DataComponentView<ImageBoxModel, UIImageBox> {

    private UIImageBox imageBoxView;

    private ImageBoxModel imageBoxModel;

    private String parseImageData(String jsImageData) {
        // Returns null when the JSON yields no map or has no "ImageData" key, which makes
        // resolveImageData use the model's data.
        HashMap<String, String> jsImageDataDict = JsonUtils.fromJson(jsImageData, HashMap.class);
        if (jsImageDataDict == null) return null;

        return jsImageDataDict.get("ImageData");
    }

    private String resolveImageData() {
        String jsImageDataJson = getValueString();

        String jsImageData = null;
        // Only a non-null value string that differs from this fixed constant is parsed; in every
        // other case the model's image data is used.
        if (jsImageDataJson != null && !jsImageDataJson.equals("00000000-0000-0000-0000-000000000000")) {
            jsImageData = parseImageData(jsImageDataJson);
        }

        if (jsImageData == null) {
            jsImageData = imageBoxModel.getImageData();
        }

        return jsImageData;
    }

    @Override
    public void setModel(ImageBoxModel model) {
        super.setModel(model);
        this.imageBoxModel = model;
    }

    @Override
    public void setView(UIImageBox view) {
        super.setView(view);
        imageBoxView = view;
    }

    @Override
    protected void onRender(Bundle savedInstanceState, boolean alreadySet) {
        super.onRender(savedInstanceState, alreadySet);

        imageBoxView.setImageName(imageBoxModel.getImageName());
        imageBoxView.setMimeType(imageBoxModel.getMimeType());
        imageBoxView.setFileType(imageBoxModel.getFileType());
        imageBoxView.setAllowImageFromCamera(imageBoxModel.getAllowImageFromCamera());
        imageBoxView.setAllowImageFromFile(imageBoxModel.getAllowImageFromFile());

        String resolvedImageData = resolveImageData();
        imageBoxView.setImageData(resolvedImageData);

        Integer stretchType = imageBoxModel.getStretchType();
        // A missing stretch type is passed to the view as 0.
        if (stretchType == null) {
            stretchType = 0;
        }
        imageBoxView.setStretchType(stretchType);
    }

}
