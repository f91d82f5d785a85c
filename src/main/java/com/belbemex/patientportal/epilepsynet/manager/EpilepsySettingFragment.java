/*
 * A settings menu in which each of seven tappable grid rows opens a screen through the host
 * activity. bindViews finds each grid and registers the fragment as its click listener. onClick
 * compares the clicked view by identity with the stored grids and calls the matching show method.
 * onAttach casts the host to EpilepsyManagerActivity, so the fragment only works inside that
 * activity, which is also told on every resume that the settings page is showing.
 */
package com.belbemex.patientportal.epilepsynet.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.fragment.app.Fragment;

import com.graphnethealth.mygmphr.R;

public class EpilepsySettingFragment extends Fragment implements View.OnClickListener{

    /**
     * Cast in onAttach, so any other host activity throws ClassCastException there. onClick and
     * onResume rely on this field being set first.
     */
    private EpilepsyManagerActivity activity;

    private GridLayout seizureTypeGrid;
    private GridLayout medGrid;
    private GridLayout aboutGrid;
    private GridLayout termsGrid;
    private GridLayout seizureFrequencyGrid;
    private GridLayout seizurePatternGrid;
    private GridLayout sensingGrid;

    /**
     * All seven ids must exist in fragment_ep_main_setting; a missing one leaves its field null
     * and its setOnClickListener call throws.
     */
    private void bindViews(View fragmentView) {
        seizureTypeGrid = (GridLayout) fragmentView.findViewById(R.id.glSeizureType);
        medGrid = (GridLayout) fragmentView.findViewById(R.id.glMed);
        seizureFrequencyGrid = (GridLayout) fragmentView.findViewById(R.id.glSeizureFrequency);
        seizurePatternGrid = (GridLayout) fragmentView.findViewById(R.id.glSeizurePattern);
        sensingGrid = (GridLayout) fragmentView.findViewById(R.id.glContinuousSensing);
        aboutGrid = (GridLayout) fragmentView.findViewById(R.id.glAbout);
        termsGrid = (GridLayout)fragmentView.findViewById(R.id.glTerms);


        seizureTypeGrid.setOnClickListener(this);
        medGrid.setOnClickListener(this);
        seizureFrequencyGrid.setOnClickListener(this);
        seizurePatternGrid.setOnClickListener(this);
        sensingGrid.setOnClickListener(this);
        aboutGrid.setOnClickListener(this);
        termsGrid.setOnClickListener(this);
    }

    public EpilepsySettingFragment() {
    }

    public static EpilepsySettingFragment newInstance() {
        EpilepsySettingFragment fragment = new EpilepsySettingFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = (EpilepsyManagerActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        // Identity comparison works because these are the same instances stored by bindViews. A
        // view that matches none of them is ignored.
        if (v == seizureTypeGrid) {
            activity.showSeizureTypeScreen();
        } else if (v == medGrid) {
            activity.showMedicationScreen();
        } else if (v == aboutGrid) {
            activity.showAbout();
        } else if (v == termsGrid) {
            activity.showTerms();
        } else if (v == seizureFrequencyGrid) {
            activity.showFrequencyScreen();
        } else if (v == seizurePatternGrid) {
            activity.showPatternScreen();
        } else if (v == sensingGrid) {
            activity.showSensorScreen();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.fragment_ep_main_setting, container, false);
        bindViews(fragmentView);

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, including a return from any screen opened through onClick.
        activity.onSettingsResumed();
    }
}
