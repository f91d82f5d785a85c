/*
 * Builds the health-service panel by asking a component factory for a controller, then returns
 * that controller's view as the fragment's content, stretched to fill the container. The host
 * activity is captured when the fragment attaches and is handed to the factory each time the view
 * is created.
 */
package com.belbemex.patientportal.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.belbemex.core.controllers.components.portal.HealthServiceComponentController;
import com.belbemex.core.models.components.HealthServiceComponentModel;

import unnamed.ComponentFactory;

public class HealthServiceFragment extends Fragment {
    private HealthServiceComponentController healthServiceController;
    private PatientAppSettingsActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Precondition: the fragment must be hosted by a PatientAppSettingsActivity, or this cast
        // throws ClassCastException.
        this.activity = (PatientAppSettingsActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new controller and model are built on every view creation, so each recreated view gets
        // its own component.
        this.healthServiceController = new ComponentFactory(activity).createHealthServiceComponent(new HealthServiceComponentModel(), null, true);
        // The component view is sized to fill its container.
        FrameLayout view = this.healthServiceController.getView();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        view.setLayoutParams(params);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
