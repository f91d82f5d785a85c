/*
 * Shows three switches bound to EpilepsyPreferences: continuous sensing, HR sensing, and mood
 * reports disabled. On attach it opens the preferences for the activity and sets the screen title.
 * bindViews loads each switch from the stored value before listening. Every toggle saves that one
 * setting and then stops and starts the band services, with the activity's loading dialog shown
 * around the work.
 */
package com.belbemex.patientportal.epilepsynet.registration;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.patientportal.epilepsynet.BandController;
import com.belbemex.patientportal.epilepsynet.EpilepsyPreferences;

public class SensorSettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    private CoreBaseActivity activity;
    private EpilepsyPreferences settings;

    public static SensorSettingsFragment newInstance() {
        return new SensorSettingsFragment();
    }

    private Switch continuousSwitch;
    private Switch hrSwitch;
    private Switch moodSwitch;

    /**
     * Needs settings from onAttach. Initial states are set before the listeners are attached, so
     * loading the screen does not trigger a save or a service restart.
     */
    public void bindViews(View v) {
        continuousSwitch = (Switch) v.findViewById(R.id.vContinuousSensingSwitch);
        hrSwitch = (Switch) v.findViewById(R.id.vHrSensorSwitch);
        moodSwitch = v.findViewById(R.id.vDisableMoodSwitch);

        continuousSwitch.setChecked(settings.isContinuousSensing());
        hrSwitch.setChecked(settings.isHrSensing());
        // This switch is checked when mood reports are disabled, so its sense is the reverse of
        // the other two.
        moodSwitch.setChecked(settings.isMoodReportDisabled());

        continuousSwitch.setOnCheckedChangeListener(this);
        hrSwitch.setOnCheckedChangeListener(this);
        moodSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity must be a CoreBaseActivity, which provides the loading-dialog methods used
        // below.
        this.activity = (CoreBaseActivity) getActivity();
        this.settings = new EpilepsyPreferences(activity);
        activity.setTitle(R.string.epilepsy_reg_sensor_setting);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        activity.showLoadingDialog();

        // Saves only the preference matching the switch that changed.
        if (compoundButton == continuousSwitch)
            settings.setContinuousSensing(b);
        else if (compoundButton == hrSwitch)
            settings.setHrSensing(b);
        else if (compoundButton == moodSwitch)
            settings.setMoodReportDisabled(b);

        // Services are stopped before they are started, so they restart after the new value has
        // been saved.
        BandController.stopBandServices(activity);
        BandController.startBandService(activity);

        activity.dismissProgressDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_ep_reg_sensor, container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
