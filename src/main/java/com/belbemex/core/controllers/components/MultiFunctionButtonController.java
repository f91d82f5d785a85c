/*
 * Shows an address on a multi-function button. The stored value is parsed into an Address using
 * the component path and config, and at render time its text and postcode are pushed onto the
 * button along with the model's function. setModel and setView must run before onRender, which
 * uses the button and model fields they fill.
 */
package com.belbemex.core.controllers.components;

import android.os.Bundle;

import com.belbemex.core.helpers.AddressHelper;
import com.belbemex.core.models.base.Address;
import com.belbemex.core.models.components.MultiFunctionButtonModel;
import com.belbemex.core.views.components.UIMultiFunctionButton;

import unnamed.DataComponentView;

/**
 * Controller for a multi-function button that shows an address.
 */
public class MultiFunctionButtonController extends DataComponentView<MultiFunctionButtonModel, UIMultiFunctionButton> {

    private MultiFunctionButtonModel model;

    private UIMultiFunctionButton button;

    /**
     * Side effect: a non-null postcode is copied onto the button before the full address string is
     * returned, so each successful getValueString call updates the button.
     */
    private String resolveAddressText(Address address) {
        String postCode = address.getPostcode();
        if (postCode != null) {
            button.setPostcode(postCode);
        }
        return address.getStringAddress();
    }

    @Override
    public void setModel(MultiFunctionButtonModel model) {
        super.setModel(model);
        this.model = model;
    }

    @Override
    public void setView(UIMultiFunctionButton component) {
        super.setView(component);
        button = component;
    }

    @Override
    protected void onRender(Bundle mSavedInstanceState, boolean isResuming) {
        super.onRender(mSavedInstanceState, isResuming);
        button.setAddress(getValueString());
        button.setFunction(model.getFunction());
    }

    /**
     * Parses the stored value as an address and returns its text, or null if it cannot be parsed.
     */
    @Override
    public String getValueString() {
        String text = super.getValueString();
        Address address = AddressHelper.parseAddress(text, getComponentPath(), getConfig());
        if (address != null) { //has address
            text = resolveAddressText(address);
            return text;
        }
        return null;
    }

}
