package com.belbemex.core.controllers.components;

import android.os.Bundle;

import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.models.components.TrueFalseControlModel;
import com.belbemex.core.views.components.UITrueFalse;

import unnamed.DataComponentView;

public class TrueFalseController extends DataComponentView<TrueFalseControlModel, UITrueFalse> {
    private UITrueFalse view;
    private TrueFalseControlModel model;

    @Override
    public void setModel(TrueFalseControlModel model) {
        super.setModel(model);
        // get model to apply
        this.model = model;
    }

    @Override
    public void setView(UITrueFalse view) {
        super.setView(view);
        // get view to apply
        this.view = view;
    }

    /**
     * Any stored value, even an empty string, goes through parseBoolean. Only null falls back to
     * the model default.
     */
    private boolean resolveTruthState() {
        // get boolean value set by (strongly typed) data model
        String value = getValueString();
        if (value != null){
            return ValueParser.parseBoolean(value);
        }

        // use default defined in model if no value is set
        return model.getTruthState();
    }

    @Override
    protected void onRender(Bundle savedInstanceState, boolean isPopup) {
        super.onRender(savedInstanceState, isPopup);

        Boolean truthState = resolveTruthState();

        view.setTruthState(truthState);
        // Always display-only; this controller never makes the view editable.
        view.setEditable(false);
    }


    @Override
    protected boolean isAsyncRender() {
        return true;
    }
}
