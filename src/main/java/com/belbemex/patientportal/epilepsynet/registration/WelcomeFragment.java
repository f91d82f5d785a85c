/*
 * Shows the welcome layout and, each time it resumes, calls resetToFirstStep on the hosting
 * EpilepsyRegistrationActivity.
 */
package com.belbemex.patientportal.epilepsynet.registration;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.graphnethealth.mygmphr.R;

public class WelcomeFragment extends Fragment {
    private EpilepsyRegistrationActivity activity;

    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity must be an EpilepsyRegistrationActivity, or this cast throws
        // ClassCastException.
        this.activity = (EpilepsyRegistrationActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ep_reg_welcome, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including when the user comes back to this page.
        activity.resetToFirstStep();
    }
}
