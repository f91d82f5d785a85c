/*
 * Coordinates the Band sensing service from the app side. Static helpers build a
 * BandServiceManager from the patient preferences, start or stop it, and manage three repeating
 * alarms: one restarts the service, one sends a mood-report reminder and one triggers an upload,
 * each keyed by its own PendingIntent request code. An instance wraps one manager built at
 * construction and drives setup: setUpBand takes the first paired Band, asks for heart-rate
 * consent with itself as the consent listener, and reports through BandSetupListener. connectBand
 * separately tests a Band connection and reports the resulting state through
 * BandConnectionListener on the calling thread.
 */
package com.belbemex.patientportal.epilepsynet;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.microsoft.band.BandClient;
import com.microsoft.band.BandClientManager;
import com.microsoft.band.BandInfo;
import com.microsoft.band.BandResultCallback;
import com.microsoft.band.ConnectionState;
import com.microsoft.band.sensors.HeartRateConsentListener;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.patientportal.configuration.PatientPreferences;
import com.belbemex.patientportal.epilepsynet.registration.RegistrationData;

import java.util.Calendar;

import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.alarm.LibraryAlarm;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.BandService;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.connection.BandServiceConnection;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.manager.BandServiceManager;

import unnamed.ServiceLocator;

/**
 * handles all interaction with the Band connection and Band settings
 */
public class BandController implements HeartRateConsentListener {
    /**
     * Built once from the preferences at construction, so later preference changes only reach
     * managers created afterwards, such as those the static helpers build.
     */
    private final BandServiceManager serviceManager;
    private final Activity activity;
    /**
     * The first paired Band, set by setUpBand and reused when consent has to be asked for again.
     */
    private BandInfo pairedBand;
    /**
     * Receives setup results; setUpBand sets it before any consent request so that userAccepted
     * can report to it.
     */
    private BandSetupListener listener;

    public BandController(Activity activity) {
        this.activity = activity;
        this.serviceManager = createServiceManager(this.activity);
    }

    // --------------- STATIC UTILITIES ---------------

    public static boolean hasRegistration(Context context) {
        // True only when registration JSON is stored and parses to a non-null object.
        return new EpilepsyPreferences(context).getRegistrationData() != null;
    }

    /**
     * The fixed type and request code 3012 make every call produce a matching intent, so
     * cancelBandServiceAlarm can rebuild it and AlarmManager.cancel finds the scheduled alarm;
     * FLAG_UPDATE_CURRENT reuses an existing PendingIntent instead of adding a second.
     */
    private static PendingIntent createBandServicePendingIntent(Context context) {
        Intent intent = new Intent(context, BandService.class);
        intent.setType("type.START_BAND_SERVICE");
        return PendingIntent.getService(context.getApplicationContext(), 3012, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Request code 3013 keeps this broadcast distinct from the service (3012) and upload (3011)
     * PendingIntents.
     */
    private static PendingIntent createMoodReportPendingIntent(Context context) {
        Intent intent = new Intent(context, MoodReportReminderReceiver.class);
        return PendingIntent.getBroadcast(context.getApplicationContext(), 3013, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Returns null when the upload service builds no intent, which makes scheduleUploadAlarm skip
     * scheduling.
     */
    private static PendingIntent createUploadPendingIntent(Context context) {
        Intent intent_upload = EpilepsySeizureDataUploadService.buildUploadIntent(context);
        if (intent_upload != null) {
            return PendingIntent.getService(context.getApplicationContext(), 3011, intent_upload, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            return null;
        }
    }

    private static void cancelBandServiceAlarm(Context context) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);
        alarmManager.cancel(createBandServicePendingIntent(context));
    }

    /**
     * setRepeating replaces any alarm with an equal PendingIntent, so repeated calls keep a single
     * schedule; RTC_WAKEUP wakes the device for each run.
     */
    private static void scheduleBandServiceAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);

        PendingIntent pendingIntent = createBandServicePendingIntent(context);

        // schedule the service to execute every 15 minutes, starting in 1 minute
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
    }

    /**
     * Reads the continuous-sensing and heart-rate flags at call time, so each manager reflects the
     * current preferences; debug output follows LogUtil.
     */
    private static BandServiceManager createServiceManager(Context context) {
        PatientPreferences patientPrefs = new PatientPreferences(context);
        boolean forService = patientPrefs.isContinuousSensing();
        boolean enableHrSensing = patientPrefs.isHrSensing();

        return new BandServiceManager.Builder(context)
                .debuggable(LogUtil.isEnabled())
                .continuousSensing(forService)
                .enableHRSensing(enableHrSensing)
                .build();
    }

    /**
     * The restart alarm is scheduled only after start reports success, and the result is returned
     * so callers can react to a failed start.
     */
    public static boolean startBandService(Context context) {
        BandServiceManager bandServiceManager = BandController.createServiceManager(context);
        boolean success = bandServiceManager.start();

        if (success) {
            scheduleBandServiceAlarm(context);
        }
        return success;
    }

    /**
     * @return true if the K App has been installed
     */
    public static boolean isKAppInstalled(Activity activity) {
        // getPackageInfo throws NameNotFoundException when the package is absent, and that is the
        // only path that turns the result false.
        boolean appInstalled = true;
        PackageManager packageManager = activity.getPackageManager();
        try {
            packageManager.getPackageInfo("com.microsoft.kapp", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException ignoredException) {
            appInstalled = false;
        }
        return appInstalled;
    }

    /**
     * Cancels the restart alarm and the library's reconnect and zip alarms, then stops a freshly
     * built manager, so no BandController instance is needed.
     */
    public static void stopBandServices(Context context) {
        BandController.cancelBandServiceAlarm(context);
        LibraryAlarm.stopReconnectAlarm(context);
        LibraryAlarm.stopZipAlarm(context);
        BandController.createServiceManager(context).stop();
    }

    /**
     * BROADCASTS EVERY 24HRS AT 8PM
     */
    public static void scheduleMoodReportAlarm(Context context) {
        // Targets 20:00 today and moves to tomorrow if that time has passed: at 21:30 the first
        // broadcast is tomorrow at 20:00, at 19:00 it is today at 20:00; after that it repeats
        // every INTERVAL_DAY.
        final AlarmManager manager = (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);
        final PendingIntent pendingIntent = BandController.createMoodReportPendingIntent(context);
        if (pendingIntent == null) {
            return;
        }

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 0);

        final Calendar now = Calendar.getInstance();
        // now is taken after the target is set, so it is later than the target only when today's
        // target time has already gone by.
        if (now.after(calendar)) {
            calendar.add(Calendar.DATE, 1);
        }
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed, so this expects
     * isKAppInstalled to have returned true.
     */
    public static void openKApp(Activity activity) {
        activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage("com.microsoft.kapp"));
    }

    public static void openKAppStore(Activity activity) {
        CoreApplication.getInstance().getActivityNavigator().openUrl(activity, "https://play.google.com/store/apps/details?id=com.microsoft.kapp&hl=en_GB", true);
    }

    public static void saveRegistration(Context context, RegistrationData registrationData) {
        // force the first name to contain the rap port ID!
        String rapportId = ServiceLocator.getInstance().getCurrentPatient().getPatientContexts().getRapportId();
        // Keeps the last '/'-separated segment of the current patient's rapport ID. For example,
        // 'org/unit/12345' gives '12345', and an ID without '/' is used whole. Because split drops
        // trailing empty segments, 'a/b/' gives 'b'.
        String[] ridItems = rapportId.split("/");
        registrationData.firstName = ridItems[ridItems.length - 1];

        // firstName has already been overwritten on the caller's own object before it is persisted
        // as JSON.
        new EpilepsyPreferences(context).saveRegistration(registrationData);
    }

    /**
     * Uses the same day-rollover rule as the mood alarm, but for 01:00: at 00:30 the first run is
     * today at 01:00, and at 09:00 it is tomorrow. Nothing is scheduled when no upload intent
     * exists.
     */
    public static void scheduleUploadAlarm(Context context) {
        final AlarmManager manager = (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);
        final PendingIntent pendingIntent = BandController.createUploadPendingIntent(context);
        if (pendingIntent == null) {
            return;
        }
        // set the alarm to executes the intent at ~1:00AM
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 0);

        final Calendar now = Calendar.getInstance();
        if (now.after(calendar)) {
            calendar.add(Calendar.DATE, 1);
        }
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Failures from the manager are logged and swallowed, so callers get no signal that binding
     * failed.
     */
    public void bindBandService(BandServiceConnection serviceConnection) {
        try {
            this.serviceManager.bind(serviceConnection);
        } catch (Exception ex) {
            LogUtil.logException(this, ex);
        }
    }

    /**
     * Errors are logged and swallowed, as in bindBandService.
     */
    public void unbindBandService(BandServiceConnection serviceConnection) {
        try {
            this.serviceManager.unbind(serviceConnection);
        } catch (Exception ex) {
            LogUtil.logException(this, ex);
        }
    }

    /**
     * allows status of a band connection to be tested before setting up the Band connection
     */
    public void connectBand(final Context context, final BandInfo bandInfo, final BandConnectionListener connectionListener) {
        // Created on the calling thread, so connectBand must run on a thread with a Looper; it
        // moves the SDK result onto that thread before the listener is called.
        final Handler handler = new Handler();

        // A separate client used only for this test; it is disconnected once the result has been
        // handled.
        final BandClient client = BandClientManager.getInstance().create(context, bandInfo);
        client.connect().registerResultCallback(new BandResultCallback<ConnectionState>() {

            @Override
            public void onResult(final ConnectionState state, final Throwable e) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // An error is logged, but the state is still dispatched below.
                            if (e == null) {
                                LogUtil.logJson(this, state);
                            } else {
                                LogUtil.logException(this, e);
                            }

                            // BOUND and CONNECTED get their own callbacks, while the other listed
                            // states are all reported as disconnected.
                            switch (state) {
                                case DISPOSED:
                                case INVALID_SDK_VERSION:
                                case UNBOUND:
                                case BINDING:
                                case UNBINDING:
                                    connectionListener.onDisconnected();
                                    break;

                                case CONNECTED:
                                    connectionListener.onConnected();
                                    break;

                                case BOUND:
                                    connectionListener.onBound();
                                    break;
                            }

                        } finally {
                            // Placed in finally so the test client is released even if a listener
                            // callback throws.
                            client.disconnect();
                        }
                    }
                });
            }
        });
    }

    /**
     * checks for a paired Band and its heart rate consent
     */
    public void setUpBand(BandSetupListener consentListener) {
        // Stored before any request so that consent results arriving in userAccepted reach this
        // listener.
        this.listener = consentListener;

        if (this.serviceManager.getPairedBands().length > 0) {
            // Only the first paired Band is used when several are paired.
            this.pairedBand = this.serviceManager.getPairedBands()[0];

            if (!this.serviceManager.hasHRConsent(this.pairedBand)) {
                // The consent result arrives later in userAccepted, which either reports readiness
                // or asks again.
                this.serviceManager.requestHRConsent(this.pairedBand, this.activity, this);
            } else {
                this.notifyBandReady();
            }
        } else {
            this.notifyNoBand();
        }
    }

    /**
     * starts the Band service
     */
    public void startBand(Activity activity) {
        // Unlike startBandService, this does not schedule the restart alarm.
        this.serviceManager.start(activity);
    }

    /**
     * stops the Band service and the alarm to reconnect the Band
     */
    public void stopBand() {
        // Same cleanup as stopBandServices, but it stops this instance's manager.
        BandController.cancelBandServiceAlarm(this.activity);
        LibraryAlarm.stopReconnectAlarm(this.activity);
        LibraryAlarm.stopZipAlarm(this.activity);

        this.serviceManager.stop();
    }

    private void notifyNoBand() {
        // Read into a local so the null check and the call use the same reference.
        BandController.BandSetupListener listener = this.listener;
        if (listener != null) {
            listener.onNoBandPaired();
        }
    }

    private void notifyBandReady() {
        BandController.BandSetupListener listener = this.listener;
        if (listener != null) {
            listener.onConsentGranted(this.pairedBand);
        }
    }

    @Override
    public void userAccepted(boolean consentGranted) {
        // A refusal asks for consent again, so the prompt keeps returning until the user grants
        // it; nothing is asked if no Band was recorded.
        if (consentGranted) {
            this.notifyBandReady();

        } else {
            if (this.pairedBand != null) {
                this.serviceManager.requestHRConsent(this.pairedBand, this.activity, this);
            }
        }
    }

    // --------------- BAND SET UP CALLBACKS ---------------

    public interface BandSetupListener {
        /**
         * Called by setUpBand when the manager reports no paired Bands.
         */
        void onNoBandPaired();

        /**
         * Called with the first paired Band once heart-rate consent is held, whether it was
         * already given or the user has just accepted.
         */
        void onConsentGranted(BandInfo pairedBand);
    }

    // --------------- BAND CONNECTION TEST CALLBACKS ---------------

    public interface BandConnectionListener {
        /**
         * Results of connectBand, delivered on the thread that called it; onDisconnected covers
         * the failure and transitional states.
         */
        void onDisconnected();

        void onConnected();

        void onBound();
    }

}
