/*
 * Opens an embedded web page for the current patient. onRender creates the web view, fills the
 * model's URL template with the patient's local and national identifiers, and loads the result.
 */
package com.belbemex.core.controllers.components;

import android.os.Bundle;

import com.belbemex.core.models.components.BrowserComponentModel;
import com.belbemex.core.models.patient.PatientSearchResult;
import com.belbemex.core.views.components.UIBrowserComponent;

import unnamed.ServiceLocator;
import unnamed.DataComponentView;

public class BrowserComponentController extends DataComponentView<BrowserComponentModel, UIBrowserComponent> {

    /**
     * Typed copies of the model and view from the setters, returned by the getter overrides.
     */
    private BrowserComponentModel model;
    private UIBrowserComponent view;

    @Override
    public BrowserComponentModel getModel() {
        return model;
    }

    @Override
    public UIBrowserComponent getView() {
        return view;
    }

    @Override
    public void setModel(BrowserComponentModel model) {
        super.setModel(model);
        this.model = model;
    }

    @Override
    public void setView(UIBrowserComponent view) {
        super.setView(view);
        this.view = view;
    }

    @Override
    protected void onRender(Bundle state, boolean readOnly) {
        super.onRender(state, readOnly);

        PatientSearchResult patient = ServiceLocator.getInstance().getCurrentPatient();

        String localNumber = patient.getLocalId();
        String nationalNumber = patient.getNationalId();

        view.createWebView();

        String url = model.getUrlFormat();

        // Each placeholder is replaced wherever it appears, using a regular expression. A
        // placeholder stays unchanged when the patient lacks that identifier.
        if(localNumber != null) {
            url = url.replaceAll("\\{contextLocalNumber\\}", localNumber);
        }

        if(nationalNumber != null) {
            url = url.replaceAll("\\{contextNationalNumber\\}", nationalNumber);
        }

        if(!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        view.loadUrl(url);
    }
}
