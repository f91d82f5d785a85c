package uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;

import com.microsoft.band.BandClient;
import com.microsoft.band.BandClientManager;
import com.microsoft.band.BandInfo;
import com.microsoft.band.UserConsent;
import com.microsoft.band.sensors.HeartRateConsentListener;

import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.BandBaseService;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.BandService;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.connection.BandServiceConnection;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.storage.preferences.LibraryPreferences;

/**
 * Starts, stops and binds BandService for one paired band chosen by position; build instances with
 * Builder. Settings reach LibraryPreferences only when the service is started.
 */
public class BandServiceManager implements BandServiceManagerInterface {
    private BandClient client;
    private BandServiceConnection bandServiceConnection;
    /**
     * Shared by bind and unbind, so Android can match the two calls. The cast holds only for the
     * BandBinder that BandService returns.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            BandService.BandBinder bandBinder = (BandService.BandBinder) binder;
            BandBaseService bandService = bandBinder.getApi();

            // Connection callbacks are dropped when no BandServiceConnection is registered.
            if (bandServiceConnection != null) {
                bandServiceConnection.onBandServiceConnected(bandService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            if (bandServiceConnection != null) {
                bandServiceConnection.onBandServiceDisconnected();
            }
        }
    };
    private Context context;
    /**
     * Index into the paired bands array; an index out of range makes getPairedBand return null,
     * and start then does nothing.
     */
    private int bandPosition;
    private boolean debuggable;
    // null means the stored preference is left unchanged
    private Boolean continuousSensing;
    private Boolean enableHRSensing;
    private HeartRateConsentListener consentListener;

    /**
     * @param context For Android UI related task like showing dialogs, alerts.
     * @return <code>BandServiceManager</code> object for controlling <code>BandService</code>.
     */
    @Deprecated
    public static BandServiceManager getServiceManager(Context context) {
        // An instance made here bypasses Builder: band position 0, debuggable false, both sensing
        // flags null.
        if (bandServiceManager == null)
            bandServiceManager = new BandServiceManager(context);
        return bandServiceManager;
    }

    private static BandServiceManager bandServiceManager;
    private BandServiceManager(Context context) {
        this.context = context;
    }

    private BandServiceManager(Builder builder) {
        this.context = builder.context;
        this.bandPosition = builder.bandPosition;
        this.debuggable = builder.debuggable;
        this.continuousSensing = builder.continuousSensing;
        this.enableHRSensing = builder.enableHRSensing;
    }

    private void _startBandService() {
        // Preferences are saved before the start intent is sent.
        LibraryPreferences libPrefs = LibraryPreferences.getPreferences(context);
        // store library-level preferences
        libPrefs.setBandPosition(bandPosition);
        libPrefs.setDebuggable(debuggable);
        if (continuousSensing != null)
            libPrefs.setContinuousSensing(continuousSensing);
        if (enableHRSensing != null)
            libPrefs.setHRSensing(enableHRSensing);
        // start the band service.
        Intent serviceIntent = new Intent(context, BandService.class);
        // Only this start path sets the type; the deprecated startBandService sends a bare intent.
        serviceIntent.setType("type.START_BAND_SERVICE");
        // From Android O, a start from the background must be a foreground start, and the service
        // must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    /**
     * @return <code>true</code> if the band client is connected.
     */
    public boolean isConnected() {
        return (client != null && client.isConnected());
    }

    /**
     * @return the selected paired band given the band position.
     */
    private BandInfo getPairedBand() {
        // Catches only a bad index: with an empty array, or a position past its end, the result is
        // null.
        try {
            BandInfo[] pairedBands = BandClientManager.getInstance().getPairedBands();
            return pairedBands[bandPosition];
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();

        }
        return null;
    }

    @Override
    public void bind(BandServiceConnection connection) {
        // The first registered connection is kept; later calls reuse it and ignore their argument.
        if (this.bandServiceConnection == null)
            this.bandServiceConnection = connection;
        Intent serviceIntent = new Intent(context, BandService.class);
        // Flags 0 means binding does not create the service, so onServiceConnected fires only once
        // it has been started.
        context.bindService(serviceIntent, mConnection, 0);
    }

    /**
     * @deprecated use {@link #bind(BandServiceConnection)} instead.
     */
    @Deprecated
    public void bind(ServiceConnection connection) {
        Intent serviceIntent = new Intent(context, BandService.class);
        context.bindService(serviceIntent, connection, 0);
    }

    @Override
    public void unbind(BandServiceConnection connection) {
        if (bandServiceConnection == null)
            this.bandServiceConnection = connection;
        // Always unbinds the shared mConnection, whatever connection is passed.
        context.unbindService(mConnection);
    }

    /**
     * @deprecated use {@link #unbind(BandServiceConnection)} instead.
     */
    @Deprecated
    public void unbind(ServiceConnection connection) {
        context.unbindService(connection);
    }

    /**
     * @return array of paired bands
     */
    @Deprecated
    public BandInfo[] getPairedBands() {
        return BandClientManager.getInstance().getPairedBands();
    }

    /**
     * @param client paired band to check
     * @return true if we have user consent to access the heart rate sensor
     */
    @Deprecated
    public boolean hasHRConsent(BandInfo client) {
        // Creates a fresh client on each call to read consent; the stored client is not used.
        return BandClientManager.getInstance().create(context.getApplicationContext(), client).getSensorManager().getCurrentHeartRateConsent() == UserConsent.GRANTED;
    }

    private boolean hasHRConsent(BandClient client) {
        // A null client counts as no consent.
        return client != null && client.getSensorManager().getCurrentHeartRateConsent() == UserConsent.GRANTED;
    }

    /**
     * @param client  paired band to request consent for
     * @param appCtx  Activity used to show the consent request
     * @param consent HRConsentListener
     */
    @Deprecated
    public void requestHRConsent(BandInfo client, Activity appCtx, HeartRateConsentListener consent) {
        BandClientManager.getInstance().create(context.getApplicationContext(), client).getSensorManager().requestHeartRateConsent(appCtx, consent);
    }

    /**
     * request User Consent to Access Heart Rate Monitor
     */
    private void requestHRConsent(Activity appCtx, BandClient client) {
        // The listener is kept until the user answers, then dropped so a later request builds its
        // own.
        if (consentListener == null) {
            consentListener = new HeartRateConsentListener() {
                @Override
                public void userAccepted(boolean consentGiven) {
                    // Consent starts the service; a refusal leaves it stopped.
                    consentListener = null;
                    if (consentGiven)
                        _startBandService();
                }
            };
        }
        client.getSensorManager().requestHeartRateConsent(appCtx, consentListener);
    }

    /**
     * Requests permission to Whitelist {@link BandService}, from OS battery and process optimisation.
     */
    private void requestIgnoreBatteryOptimizations() {
        // The exemption request exists only from Android M; on earlier versions nothing is asked.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Asks only when the package is not already exempt, so repeated starts do not reopen
            // the settings screen.
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Never prompts. Returns false when no band is at bandPosition or when heart rate consent is
     * missing, even if HR sensing is disabled.
     */
    @Override
    public boolean start() {
        // Asked before the band check, so it runs even when no band is paired.
        requestIgnoreBatteryOptimizations();
        // if we've got not null band we should continue
        if (getPairedBand() != null) {
            client = BandClientManager.getInstance().create(context, getPairedBand());
            // start band service given user consent
            if (hasHRConsent(client)) {
                _startBandService();
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when no band is at bandPosition; otherwise the Activity is used to show the
     * consent prompt.
     */
    @Override
    public void start(Activity activity) {
        requestIgnoreBatteryOptimizations();
        // if we've got not null band we should continue
        if (getPairedBand() != null) {
            // get a client interface to the paired Microsoft Band
            client = BandClientManager.getInstance().create(context, getPairedBand());
            // start consent procedure or service; unset HR sensing counts as enabled
            if ((enableHRSensing == null || enableHRSensing) && !hasHRConsent(client)) {
                // The service starts later, from the consent listener, once consent is given.
                requestHRConsent(activity, client);
            } else {
                _startBandService();
            }
        }
    }

    @Override
    public void stop() {
        Intent serviceIntent = new Intent(context, BandService.class);
        context.stopService(serviceIntent);
    }

    /**
     * @deprecated use {@link BandServiceManager#start()} instead.
     */
    @Deprecated
    public void startBandService() {
        // Saves no preferences and sets no type, unlike _startBandService.
        Intent serviceIntent = new Intent(context, BandService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    public static class Builder {

        private Context context;
        private int bandPosition;
        private boolean debuggable;
        // null means the stored preference is left unchanged
        private Boolean continuousSensing;
        private Boolean enableHRSensing;

        public Builder(Context context) {
            // Defaults: band 0 and not debuggable; both sensing flags are null so stored
            // preferences stay as they are.
            this.bandPosition = 0;
            this.debuggable = false;
            this.continuousSensing = null;
            this.enableHRSensing = null;
            this.context = context;
        }

        public Builder bandPosition(int bandPosition) {
            this.bandPosition = bandPosition;
            return this;
        }

        public Builder continuousSensing(boolean continuousSensing) {
            this.continuousSensing = continuousSensing;
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Builder enableHRSensing(boolean enableHRSensing) {
            this.enableHRSensing = enableHRSensing;
            return this;
        }

        /**
         * Each build makes a new manager, separate from the getServiceManager instance.
         */
        public BandServiceManager build() {
            return new BandServiceManager(this);
        }
    }
}
