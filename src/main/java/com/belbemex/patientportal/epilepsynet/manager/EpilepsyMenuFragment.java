/*
 * Shows the main menu tiles and forwards each tap to the host, which must be
 * EpilepsyManagerActivity. Each resume starts a background task that blocks on the activity's band
 * info future: the setup tile shows until the info arrives, then the band tile replaces it. Once
 * the view exists, a separate thread sets the paired band name, waits for the band service and
 * registers this fragment for sensed data. From then on, each sensed event refreshes the last-sync
 * line on the UI thread.
 */
package com.belbemex.patientportal.epilepsynet.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.graphnethealth.mygmphr.R;
import com.microsoft.band.sensors.BandSensorEvent;
import com.belbemex.core.helpers.threading.BaseAsyncTask;

import java.util.ArrayList;

import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.config.Sensor;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.BandServiceApi;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.DataSensingListener;

/**
 * The fragment that shows the main menu for the Epilepsy app.
 */
public class EpilepsyMenuFragment extends Fragment implements View.OnClickListener, DataSensingListener {

    /**
     * Set in onAttach by casting the host; every tile tap and all the background work go through
     * it.
     */
    private EpilepsyManagerActivity activity;

    private GridLayout bandGrid;
    private GridLayout reportGrid;
    private GridLayout settingsGrid;
    private GridLayout setupBandGrid;
    private TextView bandNameView;
    private TextView bandSyncView;
    private BaseAsyncTask<Void, Void, Boolean> loadTask;

    private void bindViews(View view) {
        bandNameView = (TextView) view.findViewById(R.id.tvBandName);
        bandSyncView = (TextView) view.findViewById(R.id.tvBandSync);

        bandGrid = (GridLayout) view.findViewById(R.id.glBand);
        reportGrid = (GridLayout) view.findViewById(R.id.glReport);
        settingsGrid = (GridLayout) view.findViewById(R.id.glSettings);
        setupBandGrid = (GridLayout) view.findViewById(R.id.glSetupBand);

        bandGrid.setOnClickListener(this);
        reportGrid.setOnClickListener(this);
        settingsGrid.setOnClickListener(this);
        setupBandGrid.setOnClickListener(this);
    }

    /**
     * Returns a new instance of the Epilepsy menu fragment.
     */
    public static EpilepsyMenuFragment newInstance() {
        return new EpilepsyMenuFragment();
    }

    /**
     * Exactly one of the two band tiles is visible at a time.
     */
    private void updateBandVisibility(boolean bandConnected) {
        if (bandConnected) {
            setupBandGrid.setVisibility(View.GONE);
            bandGrid.setVisibility(View.VISIBLE);
        } else {
            setupBandGrid.setVisibility(View.VISIBLE);
            bandGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Called from the background thread and from onDataSensed, so the text is set through
     * runOnUiThread.
     */
    private void updateBandSyncText() {
        activity.runOnUiThread(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                bandSyncView.setText(activity.getLastSyncText());
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is any other activity.
        activity = (EpilepsyManagerActivity) getActivity();
    }

    @Override
    public void onClick(View view) {
        if (view == bandGrid) {
            activity.showBandInfoOrConnect();
        } else if (view == reportGrid) {
            activity.startSeizureReport();
        } else if (view == settingsGrid) {
            activity.showSettings();
        } else if (view == setupBandGrid) {
            activity.showBandSetup();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ep_main_menu, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDataSensed(Sensor sensor, ArrayList<BandSensorEvent> events) {
        updateBandSyncText();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadTask != null) {
            // Cancelling interrupts the task's wait, which then returns false instead of blocking
            // after the menu leaves; a new task is started on the next resume.
            loadTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the activity set the title, hide save and reload registration before the band check
        // starts.
        activity.onMenuResumed();

        // onPreExecute shows the setup tile first. When the wait returns true the band tile
        // replaces it; if the wait is interrupted, the setup tile stays.
        loadTask = new BaseAsyncTask<Void, Void, Boolean>(this) {
            @Override
            protected Boolean doInBackgroundImpl(Void... voids) {
                try {
                    activity.awaitBandInfo();
                    return true;
                } catch (InterruptedException e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                updateBandVisibility(success);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                updateBandVisibility(false);
            }
        };

        loadTask.execute();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A separate thread is needed because awaitBandService blocks until the service connects.
        // The band name is posted first so it shows before that wait.
        new Thread() {
            @Override
            public void run() {
                try {
                    final String bandName = activity.getBandName();
                    EpilepsyMenuFragment.this.activity.runOnUiThread(new Runnable() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void run() {
                            bandNameView.setText("Paired Band: " + bandName);
                        }
                    });
                    BandServiceApi service = activity.awaitBandService();
                    updateBandSyncText();
                    // Registered only after the first sync text is posted; from then on each
                    // sensed batch refreshes it.
                    service.addDataSensingListener(EpilepsyMenuFragment.this);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
