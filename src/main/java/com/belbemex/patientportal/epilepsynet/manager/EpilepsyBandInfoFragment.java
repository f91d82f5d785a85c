/*
 * Shows the live state of a wearable band: whether it is worn, heart rate, an averaged movement
 * value, the band name and the last sync text. When the fragment attaches, a background thread
 * waits for the activity's band service, reports its current sensing state and registers this
 * fragment for contact events. Each contact change either connects a separate BandClient and
 * registers heart-rate and gyroscope listeners, or shows dashes. Sensor callbacks arrive off the
 * UI thread and post their updates through the activity, dropping them while `connected` is false.
 * A Bluetooth receiver, registered from onStart to onStop, leaves to the menu when the adapter is
 * not on, and detaching disconnects the client.
 */
package com.belbemex.patientportal.epilepsynet.manager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.graphnethealth.mygmphr.R;
import com.microsoft.band.BandClient;
import com.microsoft.band.BandClientManager;
import com.microsoft.band.BandException;
import com.microsoft.band.BandInfo;
import com.microsoft.band.ConnectionState;
import com.microsoft.band.sensors.BandContactEvent;
import com.microsoft.band.sensors.BandContactEventListener;
import com.microsoft.band.sensors.BandContactState;
import com.microsoft.band.sensors.BandGyroscopeEvent;
import com.microsoft.band.sensors.BandGyroscopeEventListener;
import com.microsoft.band.sensors.BandHeartRateEvent;
import com.microsoft.band.sensors.BandHeartRateEventListener;
import com.microsoft.band.sensors.SampleRate;
import com.belbemex.core.helpers.FloatFormatter;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.threading.BaseAsyncTask;

import java.util.concurrent.ArrayBlockingQueue;

import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.BandServiceApi;

/**
 * One instance serves as the contact listener given to the band service and as the heart-rate and
 * gyroscope listener given to the band client, so the same object is passed when unregistering.
 */
public class EpilepsyBandInfoFragment extends Fragment implements View.OnClickListener, BandContactEventListener, BandHeartRateEventListener, BandGyroscopeEventListener {
    private EpilepsyManagerActivity activity;
    private BandClient bandClient;
    /**
     * Written on whichever thread delivers the contact change, and read on the UI thread to decide
     * whether sensor readings are still shown.
     */
    private boolean connected;
    private TextView connectionText;
    private TextView lastSyncText;
    private TextView heartRateText;
    private TextView movementText;
    private TextView bandNameText;
    private Button leaveStudyButton;
    private Button syncButton;
    /**
     * Set to wall-clock milliseconds each time a heart-rate or movement value is displayed.
     */
    private long lastDataTime;
    /**
     * Bounded to 10 entries and holds the most recent movement magnitudes for the moving average
     * in onBandGyroscopeChanged.
     */
    private ArrayBlockingQueue<Float> movementSamples = new ArrayBlockingQueue<>(10);

    /**
     * Must run before any method writes to the text views; onCreateView calls it right after
     * inflating the layout.
     */
    private void bindViews(View view) {
        connectionText = (TextView) view.findViewById(R.id.tvConnection);
        heartRateText = (TextView) view.findViewById(R.id.tvHeartRate);
        movementText = (TextView) view.findViewById(R.id.tvMovement);
        bandNameText = (TextView) view.findViewById(R.id.tvBandName);
        lastSyncText = (TextView) view.findViewById(R.id.tvLastSync);
        syncButton = (Button) view.findViewById(R.id.btnSync);
        leaveStudyButton = (Button) view.findViewById(R.id.btnLeaveStudy);
        syncButton.setOnClickListener(this);
        leaveStudyButton.setOnClickListener(this);
    }

    public static EpilepsyBandInfoFragment newInstance() {
        EpilepsyBandInfoFragment fragment = new EpilepsyBandInfoFragment();
        return fragment;
    }

    /**
     * The flag is stored at once on the calling thread, while the text change and the call to
     * connectBand run later on the UI thread.
     */
    private void onConnectionChanged(boolean newConnected) {
        this.connected = newConnected;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The service keeps a detached fragment as a contact listener until it is
                // collected; it must not connect the band again.
                if (!isAdded()) {
                    return;
                }
                if (newConnected) {
                    connectionText.setText(R.string.epilepsy_band_connected);
                    // connectBand starts its own thread, so this UI-thread post does not block on
                    // connecting.
                    connectBand();
                } else {
                    showDisconnected();
                }
            }
        });
    }

    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                // Any state other than STATE_ON counts as off, including STATE_TURNING_OFF and the
                // ERROR default used when the extra is missing.
                boolean bluetoothOff = (state != BluetoothAdapter.STATE_ON);
                if (bluetoothOff) {
                    EpilepsyBandInfoFragment.this.onBluetoothStateChanged();
                }
            }
        }
    };

    /**
     * Only reached when Bluetooth is not on: it shows the dialog first and then returns the
     * activity to its menu.
     */
    private void onBluetoothStateChanged() {
        activity.showBluetoothOffDialog();
        activity.popToMenu();
    }

    private void markDataReceived() {
        lastDataTime = System.currentTimeMillis();
    }

    /**
     * The text is built by the activity and applied on the UI thread, so this may be called from
     * the worker thread in onAttach.
     */
    private void updateLastSync() {
        activity.runOnUiThread(new Runnable() {
            @Override
            @SuppressLint("SetTextI18n")
            public void run() {
                lastSyncText.setText(activity.getLastSyncText());
            }
        });
    }

    /**
     * Must run on the UI thread; it resets both readings to the dash placeholder.
     */
    public void showDisconnected() {
        connectionText.setText(R.string.epilepsy_band_disconnected);
        heartRateText.setText(R.string.epilepsy_band_no_data_dash);
        movementText.setText(R.string.epilepsy_band_no_data_dash);
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        // The host activity must be an EpilepsyManagerActivity; any other host makes this cast
        // throw ClassCastException.
        this.activity = (EpilepsyManagerActivity) getActivity();
        // Runs on a worker thread because awaitBandService can block, as its InterruptedException
        // shows; if interrupted, the listener is never registered.
        new Thread() {
            @Override
            public void run() {
                try {
                    final String bandName = activity.getBandName();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.setTitle(bandName);
                        }
                    });
                    BandServiceApi bandService = activity.awaitBandService();
                    // The initial state is reported before the contact listener is added; later
                    // contact events then keep it current.
                    onConnectionChanged(bandService.isBandSensing());
                    bandService.addBandContactEventListener(EpilepsyBandInfoFragment.this);
                    updateLastSync();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onBandContactChanged(BandContactEvent event) {
        // Only WORN counts as connected; every other contact state shows the disconnected view.
        onConnectionChanged(event.getContactState() == BandContactState.WORN);
    }

    @Override
    public void onBandGyroscopeChanged(BandGyroscopeEvent event) {
        float x = event.getAccelerationX();
        float y = event.getAccelerationY();
        float z = event.getAccelerationZ();
        // The acceleration vector length is scaled by 100, so x=0, y=0, z=1 gives 100.
        float magnitude = ((float) Math.sqrt((x * x) + (y * y) + (z * z))) * 100F;
        int samples = 10;

        // offer returns false once the queue holds 10 samples; the oldest is then dropped so the
        // new one fits.
        boolean arrayFull = !movementSamples.offer(magnitude);
        if (arrayFull) {
            movementSamples.poll();
            movementSamples.offer(magnitude);
        }
        float averageMag = 0;
        for (Float sample : movementSamples) {
            averageMag += sample;
        }
        // Before the queue is full it divides by the current count, so three samples summing to
        // 300 give 100; once full it divides by 10.
        averageMag /= (arrayFull ? samples : movementSamples.size());

        final float average = averageMag;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readings that arrive after the band stops being worn are ignored, which leaves
                // the dashes from showDisconnected in place.
                if (!connected) {
                    return;
                }
                movementText.setText(FloatFormatter.formatFloat(average, 0.1F));

                markDataReceived();
            }
        });
    }

    @Override
    public void onBandHeartRateChanged(BandHeartRateEvent event) {
        final int heartRate = event.getHeartRate();
        activity.runOnUiThread(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                if (!connected) {
                    return;
                }
                // The int is turned into a string first, because setText(int) would treat it as a
                // resource id.
                heartRateText.setText("" + heartRate);
                markDataReceived();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == leaveStudyButton) {
            activity.confirmLeaveStudy();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ep_main_band_info, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the band client when the fragment leaves its activity.
        disconnectBand();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Register receiver to listen for bluetooth state changed.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Paired with the unregister call in onStop, so the receiver is live only while the
        // fragment is started.
        activity.registerReceiver(bluetoothStateReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        activity.unregisterReceiver(bluetoothStateReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The band name is awaited in the background and set on the UI thread in onPostExecute; if
        // interrupted, null is passed on as the name.
        new BaseAsyncTask<Void, Void, String>(this) {
            @Override
            protected String doInBackgroundImpl(Void... params) {
                try {
                    BandInfo info = activity.awaitBandInfo();
                    return info.getName();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String name) {
                super.onPostExecute(name);
                bandNameText.setText(name);
            }
        }.execute();
    }

    /**
     * Creates a fresh client on each call: it waits for band info, releases any previous client,
     * connects synchronously with await, and registers both sensors only when the result is
     * CONNECTED. Any exception is logged and leaves the sensors unregistered.
     */
    public void connectBand() {
        new Thread() {
            @Override
            public void run() {
                try {
                    BandInfo info = activity.awaitBandInfo();
                    // Drops the earlier client's listeners before bandClient is replaced, so
                    // events come from one client at a time.
                    disconnectBand();
                    bandClient = BandClientManager.getInstance().create(activity.getApplicationContext(), info);
                    ConnectionState connectionState = bandClient.connect().await();
                    if (connectionState == ConnectionState.CONNECTED) {
                        bandClient.getSensorManager().registerHeartRateEventListener(EpilepsyBandInfoFragment.this);
                        // The gyroscope is sampled at MS128, and each event feeds the moving
                        // average above.
                        bandClient.getSensorManager().registerGyroscopeEventListener(EpilepsyBandInfoFragment.this, SampleRate.MS128);
                    }
                } catch (Exception e) {
                    LogUtil.logException(this, e);
                }
            }
        }.start();
    }

    /**
     * Does nothing when no client was ever created; disconnect still runs if unregistering throws.
     * It is called from onDetach on the UI thread and from connectBand's worker thread.
     */
    public void disconnectBand() {
        if (bandClient != null) {
            try {
                bandClient.getSensorManager().unregisterHeartRateEventListener(EpilepsyBandInfoFragment.this);
                bandClient.getSensorManager().unregisterGyroscopeEventListener(this);
            } catch (BandException e) {
                LogUtil.logException(this, e);
            }
            bandClient.disconnect();
        }
    }
}
