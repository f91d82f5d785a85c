/*
 * Shows a single switch for the foreground-service flag and forwards each change to
 * EpilepsyManagerActivity.setBandSyncPending. When the view is created, the switch is set from
 * EpilepsyPreferences and then disabled while a background task waits on the activity's
 * awaitBandService. The activity's loading dialog is shown during that wait and dismissed when it
 * ends, and the switch is enabled again only if a service came back. Each resume asks the activity
 * to show notifications.
 */
package com.belbemex.patientportal.epilepsynet.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.patientportal.epilepsynet.EpilepsyPreferences;

import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.BandServiceApi;

@Deprecated
public class EpilepsyNotificationFragment extends Fragment implements CompoundButton.OnCheckedChangeListener{

    private EpilepsyManagerActivity activity;

    private Switch foregroundSwitch;

    private void initSwitch(View rootView){
        foregroundSwitch = (Switch) rootView.findViewById(R.id.swForeground);
        foregroundSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an EpilepsyManagerActivity, or this cast throws ClassCastException on
        // attach.
        activity = (EpilepsyManagerActivity) getActivity();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only this fragment's own switch is acted on.
        if(buttonView == foregroundSwitch){
            activity.setBandSyncPending(isChecked);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ep_main_notification, container, false);
        initSwitch(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.showNotifications();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null flag is treated as false. The listener is already attached from onCreateView, so
        // setting the switch to checked here also fires onCheckedChanged and passes true to
        // setBandSyncPending.
        foregroundSwitch.setChecked(Boolean.TRUE.equals(new EpilepsyPreferences(activity).getForegroundServiceFlag()));

        // The switch stays disabled until the band service is available
        new BaseAsyncTask<Void, Void, BandServiceApi>(this) {
            @Override
            protected BandServiceApi doInBackgroundImpl(Void... params) {
                try {
                    // Blocks the background thread until the activity supplies the band service;
                    // if the wait is interrupted, the exception is logged and null is returned.
                    return activity.awaitBandService();
                } catch (InterruptedException iex) {
                    LogUtil.logException(this, iex);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(BandServiceApi bandApi) {
                super.onPostExecute(bandApi);
                // The dialog is dismissed whatever the result; a null result leaves the switch
                // disabled.
                activity.dismissProgressDialog();
                if (bandApi != null) {
                    foregroundSwitch.setEnabled(true);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                activity.showLoadingDialog();
                foregroundSwitch.setEnabled(false);
            }
        }.execute();


    }
}
