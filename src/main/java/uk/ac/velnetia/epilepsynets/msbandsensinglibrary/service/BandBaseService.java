/*
 * Runs a foreground Android service that connects to a paired band through the band SDK. It
 * subscribes to its sensors, collects readings into batches per sensor and passes each full batch
 * to a sensing adapter. It also passes the buffer being filled to registered listeners while the
 * band is worn. All client and sensor registration work is queued on one HandlerThread, and a
 * shared lock both hands over that thread's Handler and times the close of the connection. Start
 * intents trigger health checks, reconnects and zipping of past days' raw data. A health check
 * reads per-sensor last-update times from shared preferences and restarts the service, and also
 * kills the companion package's background processes when the client does not answer.
 */
package uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.microsoft.band.BandClient;
import com.microsoft.band.BandClientManager;
import com.microsoft.band.BandConnectionCallback;
import com.microsoft.band.BandException;
import com.microsoft.band.BandIOException;
import com.microsoft.band.BandInfo;
import com.microsoft.band.ConnectionState;
import com.microsoft.band.InvalidBandVersionException;
import com.microsoft.band.sensors.BandAccelerometerEvent;
import com.microsoft.band.sensors.BandAccelerometerEventListener;
import com.microsoft.band.sensors.BandCaloriesEvent;
import com.microsoft.band.sensors.BandCaloriesEventListener;
import com.microsoft.band.sensors.BandContactEvent;
import com.microsoft.band.sensors.BandContactEventListener;
import com.microsoft.band.sensors.BandContactState;
import com.microsoft.band.sensors.BandGsrEvent;
import com.microsoft.band.sensors.BandGsrEventListener;
import com.microsoft.band.sensors.BandGyroscopeEvent;
import com.microsoft.band.sensors.BandGyroscopeEventListener;
import com.microsoft.band.sensors.BandHeartRateEvent;
import com.microsoft.band.sensors.BandHeartRateEventListener;
import com.microsoft.band.sensors.BandSensorEvent;
import com.microsoft.band.sensors.BandSkinTemperatureEvent;
import com.microsoft.band.sensors.BandSkinTemperatureEventListener;
import com.microsoft.band.sensors.HeartRateQuality;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.R;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.alarm.LibraryAlarm;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.config.ConfigManager;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.config.Sensor;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.config.SensorConfig;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.seizure.SeizureEventListener;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.adapter.SensingAdapter;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.manager.BandServiceManager;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.storage.disk.CsvWriter;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.storage.disk.DiskStorage;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.storage.disk.TraceLog;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.storage.preferences.LibraryPreferences;

/**
 * Implements BandServiceApi, so its public setters and getters may be called from threads other
 * than the worker. Shared state is therefore held in concurrent or synchronized collections, and
 * registration changes are posted to the worker as tasks rather than run in place.
 */
public class BandBaseService extends Service implements BandServiceApi {

    //Notifications Constants
    public static final String CHANNEL_BAND = "channel_band";
    /**
     * Set on the notification's restart PendingIntent. onStartCommand checks it before looking at
     * the intent type.
     */
    public static final String ACTION_KILL_AND_RESTART = "killAllAndRestart";
    public static final int SERVICE_RESTART_TIME = 120000;
    //Band
    private BandClient client;
    /**
     * Assigned to this service in onCreate. The field-initialised listeners and runnables read it,
     * so none of them may run before onCreate.
     */
    private android.content.Context context;
    //Subscriptions
    private final ConcurrentHashMap<Integer, Sensor> subscriptions = new ConcurrentHashMap<>();
    /**
     * The sets have weak keys, so a listener that nobody else holds a strong reference to can be
     * dropped by the garbage collector. Callers must keep their own reference. Adding the same
     * listener twice keeps a single entry.
     */
    private Set<DataSensingListener> sensingListeners = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<DataSensingListener, Boolean>()));
    private Set<BandContactEventListener> contactEventListeners = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<BandContactEventListener, Boolean>()));
    /**
     * Only the contact listener changes this. It starts false, so no sensing listener is called
     * and the notification shows "not connected" until a WORN contact event arrives.
     */
    private boolean isBandWorn = false;
    /**
     * Holds the last state seen, either from the connect await in getConnectedBandClient or from
     * the connection callback. The callback compares against it to find connect and disconnect
     * edges.
     */
    private ConnectionState prevConnectionState;
    private BandContactState bandContactState = BandContactState.UNKNOWN;
    private SensingAdapter adapter;
    private NotificationManager notificationManager;
    //Wakelock
    private PowerManager.WakeLock partialWakeLock;
    //Thread
    private WorkerThread workerThread;
    //Health Check
    public static final String PREF_LAST_UPDATE_MS = "pref_last_update_ms";
    /**
     * Posted to the worker by healthCheck, so the 30 s tile probe below blocks the worker rather
     * than the main thread. Other queued register and unregister tasks wait behind it.
     */
    private Runnable healthCheckRunnable = new Runnable() {
        @Override
        public void run() {
            String TAG = BandBaseService.class.getSimpleName();

            // getLastDataSensedTimeMs returns 0 for a sensor that has never stored a time. The
            // difference then equals the current epoch time, which is far over every threshold
            // below.
            long lastGyroMs = getLastDataSensedTimeMs(Sensor.GYROSCOPE.getName());
            long lastHeartRateMs = getLastDataSensedTimeMs(Sensor.HEART_RATE.getName());
            long lastGsrMs = getLastDataSensedTimeMs(Sensor.GSR.getName());
            long lastSkinTempMs = getLastDataSensedTimeMs(Sensor.SKIN_TEMP.getName());

            boolean maybeNotResponding = false;
            long currentTime = System.currentTimeMillis();

            long gyroDiff = (currentTime - lastGyroMs);
            // The gyroscope must have reported within 16 s. For example, a last gyro time 20000 ms
            // ago gives gyroDiff 20000 > 16000, so the band is flagged and the log shows a gap of
            // 20.
            if (gyroDiff > 16 * 1000) {
                TraceLog.i(TAG, "healthCheckRunnable(): - Gyro gap: " + (gyroDiff / 1000));
                maybeNotResponding = true;
            } else if (adapter.isHRSensingEnabled() && (currentTime - lastHeartRateMs) > 20 * 60 * 1000) {
                long heartRateDiff = (currentTime - lastHeartRateMs);
                TraceLog.i(TAG, "healthCheckRunnable(): - Heart gap: " + (heartRateDiff / 1000));
                maybeNotResponding = true;
            } else if (subscriptions.containsKey(Sensor.GSR.getId()) && (currentTime - lastGsrMs) > 20 * 60 * 1000) {
                long gsrDiff = (currentTime - lastGsrMs);
                TraceLog.i(TAG, "healthCheckRunnable(): - GSR gap: " + (gsrDiff / 1000));
                maybeNotResponding = true;
            } else if (subscriptions.containsKey(Sensor.SKIN_TEMP.getId()) && (currentTime - lastSkinTempMs) > 20 * 60 * 1000) {
                long tempDiff = (currentTime - lastSkinTempMs);
                TraceLog.i(TAG, "healthCheckRunnable(): - Temperature gap: " + (tempDiff / 1000));
                maybeNotResponding = true;
            }

            if (maybeNotResponding) {
                // Stays false when there is no client, so a missing client is handled like an
                // unresponsive one.
                boolean isAlive = false;
                if (client != null) {
                    try {
                        // Fetching the tile list is used only as a round trip to the band. Any
                        // exception, including the await's timeout after 30 s, leaves isAlive
                        // false.
                        client.getTileManager().getTiles().await(30, TimeUnit.SECONDS);
                        isAlive = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (isAlive) {
                    //case - client is alive but sensing has stopped. Kill sensing service but don't restart the band client.
                    TraceLog.d(TAG, "healthCheckRunnable(): Band is alive but not sensing - Kill sensing service");
                    killServiceAndRestart();
                } else {
                    //case - client itself has been stopped. Kill the MS Health app and restart
                    TraceLog.d(TAG, "healthCheckRunnable(): Band is not alive - Kill all and restart");
                    killAllAndRestart();
                }
            }
        }
    };
    //State
    private int bandPosition = 0;
    /**
     * Only one listener is kept. A later setSeizureEventListener replaces it, and
     * getSeizureEventListener hands it out.
     */
    private SeizureEventListener seizureEventListener;
    //Lock
    private final Object lock = new Object();
    //Time
    private long timestamp = System.currentTimeMillis();
    //Zip data
    private Handler zipDataHandler = new Handler();
    // Moves the raw data folders of past days to the upload directory and zips them
    private Runnable zipDataTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the thread of zipDataHandler. That Handler was built with no looper argument
            // during field initialisation, so it posts to the main looper on which Android
            // constructs the service.
            DiskStorage diskStorage = CsvWriter.getCSVWriter(context).getDiskStorage();
            File[] folders = new File(diskStorage.getRawDataDirPath()).listFiles();

            for (File folder : folders) {
                // Today's folder name uses the dd-MM-yyyy pattern in the default locale. Every
                // folder with any other name is moved; today's folder is left where it is.
                String today = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());
                if (!folder.getName().equals(today)) {
                    File destination = new File(diskStorage.getUploadDirPath() + File.separator + folder.getName());
                    // The folder is zipped only after renameTo succeeds. A failed move or a failed
                    // zip is logged, and the loop continues with the next folder.
                    if (folder.renameTo(destination)) {
                        if (!diskStorage.zipFileAtPath(destination.getAbsolutePath())) {
                            TraceLog.e(getClass().getSimpleName(), "zipDataTask: failed to zip folder => " + destination.getAbsolutePath());
                        }
                    } else {
                        TraceLog.e(getClass().getSimpleName(), "zipDataTask: folder rename failed = " + folder.getPath());
                    }
                }
            }
        }
    };
    //Connection Listener
    private BandConnectionCallback connectionCallback = new BandConnectionCallback() {
        @Override
        public void onStateChanged(ConnectionState state) {
            // Acts only on an actual change. For example, DISCONNECTED followed by CONNECTED is a
            // connect edge, while CONNECTED reported twice does nothing here.
            if (prevConnectionState != state) {
                TraceLog.d(getClass().getSimpleName(), "onStateChanged(): state = " + state);
                boolean justConnected = false;
                // getConnectedBandClient stores the state it connected with in
                // prevConnectionState. So the first CONNECTED callback after a connect made by
                // this service is not an edge and does not register the sensors a second time.
                if (prevConnectionState != ConnectionState.CONNECTED && state == ConnectionState.CONNECTED) {
                    justConnected = true;
                }
                boolean justDisconnected = false;
                if (prevConnectionState == ConnectionState.CONNECTED && state != ConnectionState.CONNECTED) {
                    justDisconnected = true;
                }
                prevConnectionState = state;

                if (justConnected) {
                    // Posts a RegisterTask for every current subscription, each using the config
                    // saved in ConfigManager.
                    registerAllSensors();
                }

                if (justDisconnected) {
                    //Set a reconnect alarm - the reconnect request checks if the band is connected already before attempting to reconnect
                    LibraryAlarm.setReconnectAlarm(context);
                    // Unregisters with isInUserRequest false, so subscriptions are kept and the
                    // next connect edge registers them again.
                    unregisterAllSensors();
                }
            }

            // Runs on every callback, including repeated states, so the notification text keeps up
            // with isBandWorn and the client state.
            updateNotification();
        }
    };
    //Contact Listener
    private BandContactEventListener bandContactEventListener = new BandContactEventListener() {
        @Override
        public void onBandContactChanged(BandContactEvent bandContactEvent) {
            // Only WORN counts as worn; UNKNOWN and every other contact state set isBandWorn to
            // false.
            isBandWorn = bandContactEvent.getContactState().equals(BandContactState.WORN);
            bandContactState = bandContactEvent.getContactState();

            Set<BandContactEventListener> tempListeners;
            synchronized (contactEventListeners) {
                // Iterating a synchronized set requires holding its lock. Copying first lets the
                // callbacks run without holding it, and lets listeners be added during dispatch.
                tempListeners = new HashSet<>(contactEventListeners);
            }

            for (BandContactEventListener setListener : tempListeners) {
                if (setListener != null) {
                    setListener.onBandContactChanged(bandContactEvent);
                }
            }

            updateNotification();
        }
    };
    /**
     * Each sensor listener owns a private buffer that only its own callback touches. Config is
     * looked up on every event, so a new sampleCount takes effect from the next reading.
     */
    private BandAccelerometerEventListener accelerometerEventListener = new BandAccelerometerEventListener() {

        private ArrayList<BandSensorEvent> events = new ArrayList<>();

        @Override
        public void onBandAccelerometerChanged(BandAccelerometerEvent event) {
            Sensor sensor = Sensor.ACCELEROMETER;
            SensorConfig config = ConfigManager.getConfigManager(context).getSensorConfig(sensor);
            events.add(event);
            // Events are collected until at least sampleCount are held. For example, with a count
            // of 8, the 8th event hands the batch on and a new list is started.
            if (events.size() >= config.getSampleCount()) {
                notifyDataSensed(sensor, events, config);
                events = new ArrayList<>();
            }
            // Listeners receive this listener's live buffer, not the batch just handed on. Right
            // after a full batch they receive the freshly created empty list. Every event, batched
            // or not, also refreshes the sensor's last-update time.
            dispatchSensorEvent(sensor, events);
        }
    };
    /**
     * The gyroscope's last-update time is the one the health check holds to 16 s. It is also the
     * one the no-argument getLastDataSensedTimeMs returns.
     */
    private BandGyroscopeEventListener gyroscopeEventListener = new BandGyroscopeEventListener() {

        private ArrayList<BandSensorEvent> events = new ArrayList<>();

        @Override
        public void onBandGyroscopeChanged(BandGyroscopeEvent event) {
            Sensor sensor = Sensor.GYROSCOPE;
            SensorConfig config = ConfigManager.getConfigManager(context).getSensorConfig(sensor);
            events.add(event);
            if (events.size() >= config.getSampleCount()) {
                notifyDataSensed(sensor, events, config);
                events = new ArrayList<>();
            }
            dispatchSensorEvent(sensor, events);
        }
    };
    private BandHeartRateEventListener heartRateEventListener = new BandHeartRateEventListener() {

        private ArrayList<BandSensorEvent> events = new ArrayList<>();

        @Override
        public void onBandHeartRateChanged(BandHeartRateEvent event) {
            Sensor sensor = Sensor.HEART_RATE;
            SensorConfig config = ConfigManager.getConfigManager(context).getSensorConfig(sensor);

            // Only LOCKED readings enter the batch. For example, with a sampleCount of 2 the
            // sequence LOCKED, ACQUIRING, LOCKED hands on a batch at the third event.
            boolean qualified = event.getQuality().equals(HeartRateQuality.LOCKED);

            if (qualified) {
                events.add(event);
            }

            if (events.size() >= config.getSampleCount()) {
                notifyDataSensed(sensor, events, config);
                events = new ArrayList<>();
            }

            // This is called even for readings that are not locked. The heart-rate last-update
            // time therefore tracks any reading, not only those counted in the batch.
            dispatchSensorEvent(sensor, events);
        }
    };
    /**
     * When registered, GSR uses the config's GSR-specific sample rate rather than getSampleRate.
     */
    private BandGsrEventListener gsrEventListener = new BandGsrEventListener() {

        private ArrayList<BandSensorEvent> events = new ArrayList<>();

        @Override
        public void onBandGsrChanged(BandGsrEvent event) {
            Sensor sensor = Sensor.GSR;
            SensorConfig config = ConfigManager.getConfigManager(context).getSensorConfig(sensor);
            events.add(event);
            if (events.size() >= config.getSampleCount()) {
                notifyDataSensed(sensor, events, config);
                events = new ArrayList<>();
            }
            dispatchSensorEvent(sensor, events);
        }
    };
    /**
     * Skin temperature and calories are registered without a sample rate, so only sampleCount and
     * sleepDuration from their config apply here.
     */
    private BandSkinTemperatureEventListener skinTemperatureEventListener = new BandSkinTemperatureEventListener() {

        private ArrayList<BandSensorEvent> events = new ArrayList<>();

        @Override
        public void onBandSkinTemperatureChanged(BandSkinTemperatureEvent event) {
            Sensor sensor = Sensor.SKIN_TEMP;
            SensorConfig config = ConfigManager.getConfigManager(context).getSensorConfig(sensor);
            events.add(event);
            if (events.size() >= config.getSampleCount()) {
                notifyDataSensed(sensor, events, config);
                events = new ArrayList<>();
            }
            dispatchSensorEvent(sensor, events);
        }
    };
    private BandCaloriesEventListener caloriesEventListener = new BandCaloriesEventListener() {

        private ArrayList<BandSensorEvent> events = new ArrayList<>();

        @Override
        public void onBandCaloriesChanged(BandCaloriesEvent event) {
            Sensor sensor = Sensor.CALORIES;
            SensorConfig config = ConfigManager.getConfigManager(context).getSensorConfig(sensor);
            events.add(event);
            if (events.size() >= config.getSampleCount()) {
                notifyDataSensed(sensor, events, config);
                events = new ArrayList<>();
            }
            dispatchSensorEvent(sensor, events);
        }
    };
    /**
     * Set to true by both kill paths, after which getConnectedBandClient refuses to create or
     * connect a client. It is cleared only in onCreate.
     */
    private boolean shuttingDown = false;

    @Override
    public void onCreate() {
        // Order matters here: the channel exists before startForeground posts to it, and the
        // worker thread is running before the adapter and alarms are set up.
        super.onCreate();

        context = this;
        shuttingDown = false;

        //set up notifications
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // NotificationChannel exists only from API 26. Below that, NotificationCompat ignores the
        // channel id passed to its builder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                //Create a notification channel
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                String channelName = "Monitor MS Band";
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_BAND, channelName, importance);
                notificationChannel.setDescription("Status of the connectivity of the MS Band");
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // Goes foreground right after the notification channel exists, to stay within the
        // system's deadline for a service started in the foreground. Id 101 is reused everywhere
        // so each update replaces this notification.
        startForeground(101, getRunningNotification());
        //Set position
        bandPosition = LibraryPreferences.getPreferences(context).getBandPosition();
        // These preferences are read once, at creation, and copied into the adapter.
        boolean isDebuggable = LibraryPreferences.getPreferences(context).isDebuggable();
        boolean isContinuousSensing = LibraryPreferences.getPreferences(context).isContinuousSensing();
        boolean isHRSensing = LibraryPreferences.getPreferences(context).isHRSensingEnabled();

        if (isDebuggable) {
            TraceLog.create(context);
        }
        TraceLog.setDebuggable(isDebuggable);

        TraceLog.d(getClass().getSimpleName(), "onCreate()");

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Created here but not acquired. notifyDataSensed acquires it for a sensor sleep, and
        // RegisterTask or a user unregister releases it.
        partialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PartialWakeLock");

        //Start the worker thread
        TraceLog.d(getClass().getSimpleName(), "onCreate(): Start worker thread");
        // register, unregister and registerConnectionCallback drop their task without any notice
        // while the worker is not alive, so it has to be running before any subscription arrives.
        workerThread = new WorkerThread();
        workerThread.start();

        TraceLog.d(getClass().getSimpleName(), "onCreate(): Creating sensing adapter");
        adapter = new SensingAdapter();
        adapter.setContinuousSensing(isContinuousSensing);
        adapter.setHRSensing(isHRSensing);
        adapter.onCreate(this, context);

        LibraryAlarm.setHealthCheckAlarm(context);
        LibraryAlarm.setZipAlarm(context);

        TraceLog.d(getClass().getSimpleName(), "onCreate(): Band Service is created");
    }

    @Override
    public void onDestroy() {
        // Teardown order: the adapter stops first. closeBandConnection then blocks until the
        // disconnect task has run on the worker, and only after that does the worker's looper
        // quit.
        super.onDestroy();

        TraceLog.d(getClass().getSimpleName(), "onDestroy()");

        adapter.onDestroy();
        closeBandConnection();
        workerThread.quit();
        // The delayed register that would release the wake lock was dropped with the worker's queue.
        if (partialWakeLock.isHeld()) {
            partialWakeLock.release();
        }
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command posts the foreground notification again under id 101, which also
        // refreshes its text.
        startForeground(101, getRunningNotification());

        // Handled before any type check. START_NOT_STICKY is returned because
        // killServiceAndRestart already starts a new service.
        if (intent != null && ACTION_KILL_AND_RESTART.equals(intent.getAction())) {
            killAllAndRestart();
            return Service.START_NOT_STICKY;
        }

        // The command is carried in the intent's MIME type field. An intent without a type does
        // nothing beyond the foreground call.
        if (intent != null && intent.getType() != null) {
            String type = intent.getType();
            TraceLog.d(getClass().getSimpleName(), "onStartCommand(): Type: " + type);

            switch (type) {
                case "type.HEALTH_CHECK":
                    healthCheck();
                    break;
                // Needs no work; the startForeground call above is the whole effect.
                case "type.START_BAND_SERVICE":
                    break;
                case "type.RECONNECT":
                    // Connecting blocks for up to 5 s, so it runs on the worker. When the client
                    // is already connected, the reconnect alarm set on disconnect is cancelled
                    // instead.
                    if (client == null || !client.isConnected()) {
                        workerThread.postTask(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    getConnectedBandClient();
                                } catch (BandException | TimeoutException | InterruptedException se) {
                                    se.printStackTrace();
                                }
                            }
                        });
                    } else {
                        LibraryAlarm.stopReconnectAlarm(context);
                    }
                    break;
                case "type.ZIP_RAW_DATA":
                    zipRawData();
                    break;
                default:
                    TraceLog.e(getClass().getSimpleName(), "onStartCommand(): Unexpected intent type received in onStartCommand: = " + intent.getType());
                    break;
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed for memory. The
        // recreated service receives a null intent, which the checks above allow for.
        return Service.START_STICKY;
    }

    private void zipRawData() {
        // Posts to the main-looper handler, so folder moves and zipping run on the main thread,
        // not on the worker.
        if (zipDataHandler != null)
            zipDataHandler.post(zipDataTask);
    }

    private void healthCheck() {
        String TAG = BandBaseService.class.getSimpleName();

        TraceLog.d(TAG, "healthCheck()");
        // Brings back a missing or stopped worker before posting, since every task is queued
        // there.
        if (workerThread == null) {
            TraceLog.d(TAG, "healthCheck(): worker thread is null. Recreate.");
            workerThread = new WorkerThread();
        }

        if (!workerThread.isAlive()) {
            TraceLog.d(TAG, "healthCheck(): worker thread is dead. Restart.");
            workerThread.start();
        }

        workerThread.postTask(healthCheckRunnable);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so binding to this service is refused.
        return null;
    }

    private Notification getRunningNotification() {
        // Connected here means a client exists and reports CONNECTED, the same test the health and
        // sensing getters rely on.
        boolean isClientConnected = client != null && client.getConnectionState() == ConnectionState.CONNECTED;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_BAND);

        // Both conditions are needed. For example, a client that is connected while the band
        // reports NOT_WORN still gets the "not connected" text and the Restart action.
        if (isBandWorn && isClientConnected) {
            builder.setContentText("Connected to MS Band");
        } else {
            builder.setContentText("MS Band is not connected. Tap to restart");

            Intent intent = new Intent(getApplicationContext(), BandService.class);
            intent.setAction(ACTION_KILL_AND_RESTART);
            // The request code is fixed, so every rebuild refers to the same PendingIntent.
            // FLAG_ONE_SHOT lets it fire only once. An explicit mutability flag is required from
            // API 31.
            PendingIntent pendingReconnectIntent = PendingIntent.getService(this, 3012, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
            builder.addAction(R.drawable.ic_autorenew, "Restart", pendingReconnectIntent);
            builder.setContentIntent(pendingReconnectIntent);
        }

        builder.setContentTitle("MS Band Service")
                .setSmallIcon(R.drawable.ic_bluetooth_connected)
                .setOngoing(true);

        return builder.build();
    }

    private void updateNotification() {
        // Reuses id 101 from startForeground, so this replaces the running notification instead of
        // adding a second one.
        notificationManager.notify(101, getRunningNotification());
    }

    @SuppressLint("CommitPrefEdits")
    protected void dispatchSensorEvent(Sensor sensor, ArrayList<BandSensorEvent> sensorEvents) {
        // The key is PREF_LAST_UPDATE_MS, an underscore and the sensor name in upper case. It must
        // match the key built in getLastDataSensedTimeMs, or the health check reads 0. apply
        // writes asynchronously.
        long lastUpdateTime = System.currentTimeMillis();
        String key = PREF_LAST_UPDATE_MS + "_" + sensor.getName().toUpperCase();
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = sharedPrefs.edit();
        ed.putLong(key, lastUpdateTime);
        ed.apply();

        // The time is stored before this check, so the health check sees readings even while the
        // band is off the wrist. Only the listeners are skipped.
        if (!isBandWorn) {
            return;
        }

        Set<DataSensingListener> tempListeners;
        synchronized (sensingListeners) {
            tempListeners = new HashSet<>(sensingListeners);
        }
        for (DataSensingListener setListener : tempListeners) {
            if (setListener != null) {
                setListener.onDataSensed(sensor, sensorEvents);
            }
        }
    }

    private void notifyDataSensed(Sensor sensor, ArrayList<BandSensorEvent> sensorEvents, SensorConfig config) {
        // The adapter receives a copy of the batch.
        adapter.onDataSensed(sensor, new ArrayList<>(sensorEvents));

        // A sleep duration turns sensing into a cycle. For example, with 60000 ms the unregister
        // is queued, the wake lock is taken, and a RegisterTask is queued to run 60 s later. The
        // worker is a single thread, so the unregister always runs before that register.
        if (config.getSleepDuration() > 0) {
            unregister(sensor, false);
            // The wake lock keeps the CPU running so the delayed re-register fires during the
            // sleep. It is acquired without a timeout and released when a RegisterTask runs or a
            // user request unregisters.
            if (!partialWakeLock.isHeld()) {
                partialWakeLock.acquire();
            }
            registerAfterDelay(sensor, config);
        }
    }

    private void register(Sensor sensor, SensorConfig config) {
        // The task is dropped without notice when the worker is missing or stopped.
        if (workerThread != null && workerThread.isAlive()) {
            workerThread.postTask(new RegisterTask(sensor, config));
        }
    }

    private void registerAfterDelay(Sensor sensor, SensorConfig config) {
        if (workerThread != null && workerThread.isAlive()) {
            // Handler delays are in milliseconds, so getSleepDuration is used as milliseconds.
            workerThread.postDelayedTask(new RegisterTask(sensor, config), config.getSleepDuration());
        }
    }

    /**
     * isInUserRequest true means the caller is dropping the subscription. The task then ignores
     * the subscription check, releases the wake lock and removes the sensor from subscriptions.
     */
    private void unregister(Sensor sensor, boolean isInUserRequest) {
        if (workerThread != null && workerThread.isAlive()) {
            workerThread.postTask(new UnregisterTask(sensor, isInUserRequest));

        }
    }

    private void closeBandConnection() {
        if (workerThread != null && workerThread.isAlive()) {
            // Clears every pending task on the worker, including delayed re-registers, so the
            // close task is the next one to run after any task already in progress.
            workerThread.workerHandler.removeCallbacksAndMessages(null);

            // The caller holds the lock from before posting until it waits. So the worker cannot
            // reach notify before the caller is waiting, and the signal cannot be missed.
            synchronized (lock) {
                workerThread.postTask(new Runnable() {
                    @Override
                    public void run() {
                        TraceLog.d(getClass().getSimpleName(), "closeBandConnection(): closing band connection");
                        synchronized (lock) {
                            Sensor[] supportedSensorList = Sensor.values();
                            //Reset all sensors
                            for (Sensor sensor : supportedSensorList) {
                                // The registered flags live on the shared Sensor constants, not on
                                // this service. They are cleared so that a later connection, even
                                // by a new service instance, registers each sensor again.
                                sensor.setRegistered(false);
                            }

                            if (client != null) {
                                try {
                                    client.unregisterConnectionCallback();
                                    // Waits up to 10 s for the disconnect. Every failure is caught
                                    // inside the block, so notify below is always reached.
                                    client.disconnect().await(10000, TimeUnit.MILLISECONDS);
                                } catch (InterruptedException | BandException ex) {
                                    TraceLog.e(getClass().getSimpleName(), "closeBandConnection(): ERROR: " + ex.getMessage());
                                } catch (TimeoutException timeoutException) {
                                    timeoutException.printStackTrace();
                                }
                            }

                            lock.notify();
                        }
                    }
                });

                try {
                    // wait releases the lock so the worker's task can enter. It returns after that
                    // task's notify, or early if this thread is interrupted.
                    lock.wait();
                } catch (InterruptedException e) {
                    TraceLog.e(getClass().getSimpleName(), "closeBandConnection(): ERROR: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true only when a client exists and is CONNECTED on return. It creates the client on
     * first use, connects when needed and registers the connection callback and contact listener
     * after each connect attempt. Timeout and SDK exceptions from the connect propagate to the
     * caller.
     */
    private boolean getConnectedBandClient() throws BandException, InterruptedException, TimeoutException {
        TraceLog.d(getClass().getSimpleName(), "getConnectedBandClient()");

        long startTime = System.currentTimeMillis();

        // Once a kill path has set this, no connection is attempted. This keeps queued
        // RegisterTasks from reconnecting a service that is being stopped.
        if (shuttingDown) {
            TraceLog.d(getClass().getSimpleName(), "getConnectedBandClient(): We are shutting down. Don't connect.");
            TraceLog.d(getClass().getSimpleName(), "getConnectedBandClient() = false.");
            return false;
        } else if (client == null) {
            TraceLog.i(getClass().getSimpleName(), "getConnectedBandClient(): getting paired bands");
            BandInfo[] pairedBands = BandClientManager.getInstance().getPairedBands();
            if (pairedBands.length == 0) {
                long timeTaken = (System.currentTimeMillis() - startTime);
                TraceLog.e(getClass().getSimpleName(), "getConnectedBandClient(): no paired bands found.");
                TraceLog.i(getClass().getSimpleName(), "<- getConnectedBandClient() = false: elapsedTime [" + timeTaken + "]ms");
                return false;
            }
            try {
                TraceLog.i(getClass().getSimpleName(), "getConnectedBandClient(): creating band client");
                // bandPosition indexes the paired-band list. For example, a stored position of 1
                // with a single paired band throws here, the method returns false and client stays
                // null.
                client = BandClientManager.getInstance().create(this, pairedBands[bandPosition]);
            } catch (final ArrayIndexOutOfBoundsException e) {
                TraceLog.e(getClass().getSimpleName(), "getConnectedBandClient(): ERROR: " + e.getMessage());
                e.printStackTrace();
                return false;
            }
        } else if (ConnectionState.CONNECTED == client.getConnectionState()) {
            long timeTaken = (System.currentTimeMillis() - startTime);
            TraceLog.d(getClass().getSimpleName(), "getConnectedBandClient() = true. [" + timeTaken + "ms]");
            return true;
        }

        TraceLog.d(getClass().getSimpleName(), "getConnectedBandClient(): connecting to band");

        // A timeout here throws TimeoutException to the caller but leaves client set, so the next
        // call retries connect without creating a new client.
        ConnectionState state = client.connect().await(5000, TimeUnit.MILLISECONDS);
        // Recording the state now stops the callback from treating this connect as a fresh edge.
        prevConnectionState = state;

        // Posted, not run in place. When called from a worker task it runs after that task
        // finishes.
        registerConnectionCallback();

        try {
            // Registered again on every connect attempt. A failure is only logged and does not
            // change the return value.
            client.getSensorManager().registerContactEventListener(bandContactEventListener);
        } catch (BandIOException ex) {
            TraceLog.e(getClass().getSimpleName(), "getConnectedBandClient(): ERROR: " + ex.getMessage());
            ex.printStackTrace();
        }

        if (state == ConnectionState.CONNECTED) {
            long timeTaken = (System.currentTimeMillis() - startTime);
            TraceLog.d(getClass().getSimpleName(), "getConnectedBandClient() = true. [" + timeTaken + "ms]");
            return true;
        } else {
            long timeTaken = (System.currentTimeMillis() - startTime);
            TraceLog.d(getClass().getSimpleName(), "getConnectedBandClient() = false. [" + timeTaken + "ms], state = " + state);
            return false;
        }
    }

    /**
     * Unregisters every subscription on the calling thread rather than through the queue, sets
     * shuttingDown so queued tasks do not reconnect, then stops this service and calls start on a
     * new BandServiceManager.
     */
    private void killServiceAndRestart() {
        TraceLog.d(getClass().getSimpleName(), "killServiceAndRestart(): Restarting Service");

        unregisterAllSensorsNow();

        shuttingDown = true;
        Context context = getApplicationContext();
        BandServiceManager serviceManager = new BandServiceManager.Builder(context)
                .debuggable(true)
                .build();

        stopSelf();
        serviceManager.start();
    }

    /**
     * Kills the background processes of the named package, then takes the same restart path as
     * killServiceAndRestart. Any exception, such as a missing kill permission, is logged and the
     * restart still happens.
     */
    private void killAllAndRestart() {
        TraceLog.d(getClass().getSimpleName(), "killAllAndRestart(): Restarting MSHealth & Service");

        shuttingDown = true;

        Context context = getApplicationContext();

        try {
            final ActivityManager activityManager = (ActivityManager)
                    context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                activityManager.killBackgroundProcesses("com.microsoft.kapp");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        killServiceAndRestart();
    }

    //Register and Unregister
    public void subscribe(Sensor sensor, SensorConfig sensorConfig) {
        // A second subscribe for a sensor already subscribed is ignored, including its new config.
        // Changing the config goes through updateConfig.
        if (!subscriptions.containsKey(sensor.getId())) {
            TraceLog.d(getClass().getSimpleName(), "subscribe(): Subscribe sensor " + sensor.getName());

            ConfigManager configManager = ConfigManager.getConfigManager(context);
            configManager.setSensorConfig(sensor, sensorConfig);

            TraceLog.d(getClass().getSimpleName(), "Sensor add to subscriptions - " + sensor.getName() + " Registered: " + sensor.isRegistered());
            subscriptions.put(sensor.getId(), sensor);
            register(sensor, sensorConfig);
        }
    }

    public void unsubscribe(Sensor sensor) {
        // The sensor leaves subscriptions before the unregister task runs. That is why the task is
        // sent with isInUserRequest true, which bypasses its subscription check.
        if (subscriptions.containsKey(sensor.getId())) {
            ConfigManager configManager = ConfigManager.getConfigManager(context);
            configManager.removeSensorConfig(sensor);

            TraceLog.d(getClass().getSimpleName(), "Sensor remove from subscriptions - " + sensor.getName());
            subscriptions.remove(sensor.getId());
            unregister(sensor, true);
        }
    }

    @Override
    public void addBandContactEventListener(BandContactEventListener l) {
        // Held weakly, so the caller must keep its own reference.
        contactEventListeners.add(l);
    }

    private void registerConnectionCallback() {
        if (workerThread != null && workerThread.isAlive()) {
            workerThread.postTask(new Runnable() {
                @Override
                public void run() {
                    if (client != null) {
                        // Runs on the worker, after the connect task that posted it has finished.
                        client.registerConnectionCallback(connectionCallback);
                    } else {
                        TraceLog.e(getClass().getSimpleName(), "registerConnectionCallback(): band client was null, could not register connection callback");
                    }
                }
            });
        }
    }

    private void registerAllSensors() {
        // Each sensor is registered with the config saved in ConfigManager, so configs set before
        // a disconnect are kept across reconnects.
        for (Sensor sensor : subscriptions.values()) {
            ConfigManager configManager = ConfigManager.getConfigManager(this);
            SensorConfig config = configManager.getSensorConfig(sensor);
            register(sensor, config);
        }
    }

    private void unregisterAllSensors() {
        for (Sensor sensor : subscriptions.values()) {
            // Subscriptions are kept, so a later connect edge registers them again.
            unregister(sensor, false);
        }
    }

    private void unregisterAllSensorsNow() {
        for (Sensor sensor : subscriptions.values()) {
            // Runs synchronously on the caller's thread. Each run removes its sensor from
            // subscriptions while this loop iterates; ConcurrentHashMap iterators are weakly
            // consistent and do not throw on that.
            new UnregisterTask(sensor, true).run();
        }

    }

    @Override
    public void setGsrSensingOptions(int rate, int count) {
        // A count of zero or less means stop. For example, count 0 unsubscribes GSR, while rate 5
        // with count 10 subscribes it or replaces its config.
        if (count > 0) {
            updateConfig(Sensor.GSR, new SensorConfig(rate, count));
        } else {
            unsubscribe(Sensor.GSR);
        }
    }

    @Override
    public void setSkinTempSensingOptions(int rate, int count) {
        if (count > 0) {
            updateConfig(Sensor.SKIN_TEMP, new SensorConfig(rate, count));
        } else {
            unsubscribe(Sensor.SKIN_TEMP);
        }
    }

    @Override
    public void setHeartSensingOptions(int rate, int count) {
        if (count > 0) {
            updateConfig(Sensor.HEART_RATE, new SensorConfig(rate, count));
        } else {
            unsubscribe(Sensor.HEART_RATE);
        }
    }

    @Override
    public void setGyroSensingOptions(int rate, int count) {
        if (count > 0) {
            updateConfig(Sensor.GYROSCOPE, new SensorConfig(rate, count));
        } else {
            unsubscribe(Sensor.GYROSCOPE);
        }
    }

    /**
     * Both tasks go onto the same single-threaded queue, so the unregister runs before the
     * register that uses the new config. For an unsubscribed sensor this is a plain subscribe.
     */
    private void updateConfig(Sensor sensor, SensorConfig newConfig) {
        if (subscriptions.containsKey(sensor.getId())) {
            unregister(sensor, false);

            ConfigManager configManager = ConfigManager.getConfigManager(context);
            configManager.setSensorConfig(sensor, newConfig);

            register(sensor, newConfig);
        } else {
            subscribe(sensor, newConfig);
        }
    }

    @Override
    public boolean isBandSensing() {
        // Sensing needs every condition: at least one subscription, the band worn and the client
        // connected.
        return subscriptions != null && !subscriptions.isEmpty() && isBandWorn && isBandConnected();
    }

    @Override
    public String getUploadDirPath() {
        DiskStorage storage = CsvWriter.getCSVWriter(context).getDiskStorage();
        return storage.getUploadDirPath();
    }

    @Override
    public String getRawDataDirPath() {
        DiskStorage storage = CsvWriter.getCSVWriter(context).getDiskStorage();
        return storage.getRawDataDirPath();
    }

    @Override
    public String getUploadPathForDate(Calendar calendar) {
        DiskStorage storage = CsvWriter.getCSVWriter(context).getDiskStorage();
        return storage.getUploadPathForDate(calendar);
    }

    @Override
    public void flagDateForUpload(Calendar calendar) {
        DiskStorage storage = CsvWriter.getCSVWriter(context).getDiskStorage();
        storage.flagForUpload(calendar);
    }

    @Override
    public void setSeizureEventListener(SeizureEventListener listener) {
        seizureEventListener = listener;
    }

    public SeizureEventListener getSeizureEventListener() {
        return seizureEventListener;
    }

    @Override
    public ConnectionState getBandConnectionState() {
        if (client != null) {
            return client.getConnectionState();
        }

        return null;
    }

    @Override
    public boolean isBandConnected() {
        return client != null && client.isConnected();
    }

    @Override
    public boolean isBandWorn() {
        return isBandWorn;
    }

    @Override
    public BandContactState getBandContactState() {
        return bandContactState;
    }


    @Override
    public void addDataSensingListener(DataSensingListener l) {
        sensingListeners.add(l);
    }

    @Override
    public void setCacheExpiry(int hours) {
        LibraryPreferences.getPreferences(context).setCacheExpiry(hours);
    }

    @Override
    public void setClassifyFilterListSize(int count) {
        adapter.getClassifyFilter().setListMaxSize(count);
    }

    @Override
    public long getLastDataSensedTimeMs() {
        // The gyroscope is the sensor reported by this no-argument form.
        String samplingType = Sensor.GYROSCOPE.getName();
        return getLastDataSensedTimeMs(samplingType);
    }

    public long getLastDataSensedTimeMs(String samplingType) {
        String key = PREF_LAST_UPDATE_MS + "_" + samplingType.toUpperCase();
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        // 0 when the sensor has never dispatched an event since the preferences were last cleared.
        return sharedPrefs.getLong(key, 0);
    }

    /**
     * Registers one sensor's listener with the band on the worker thread, connecting first if
     * needed. Both a direct register and a sleep-cycle re-register use it.
     */
    private class RegisterTask implements Runnable {

        private Sensor sensor;
        private SensorConfig config;

        RegisterTask(Sensor sensor, SensorConfig config) {
            this.sensor = sensor;
            this.config = config;
        }

        @Override
        public void run() {
            // Posts the foreground notification again before each register.
            startForeground(101, getRunningNotification());

            // Every RegisterTask releases the wake lock, whichever sensor it serves, since the
            // delayed register it was held for has now run.
            if (partialWakeLock.isHeld()) {
                partialWakeLock.release();
            }

            // A sensor unsubscribed while this task waited in the queue is skipped.
            if (subscriptions.containsKey(sensor.getId())) {
                TraceLog.d(getClass().getSimpleName(), "Register sensor " + sensor.getName());
                // Registering twice is a no-op, guarded by the flag on the Sensor constant.
                if (subscriptions.get(sensor.getId()).isRegistered()) {
                    TraceLog.d(getClass().getSimpleName(), "Sensor is already registered - returning - " + sensor.getName());
                    return;
                }

                // timestamp is shared by every RegisterTask, so this measures the gap since the
                // previous register of any sensor. For example, 20000 ms between two registers is
                // over 15000 and is logged.
                long timeElapsed = System.currentTimeMillis() - timestamp;
                timestamp = System.currentTimeMillis();

                if (timeElapsed > 15000) {
                    TraceLog.d(getClass().getSimpleName(), "run(): Unexpected delay between tasks. gap = millis: " + timeElapsed + ", minutes: " + TimeUnit.MILLISECONDS.toMinutes(timeElapsed));
                }

                try {
                    // May block for the 5 s connect await. False means no connection, and the
                    // sensor stays unregistered until a later task succeeds.
                    if (getConnectedBandClient()) {
                        TraceLog.i(getClass().getSimpleName(), "run(): registering sensor: " + sensor);

                        // Accelerometer and gyroscope take the config's sample rate, GSR its GSR
                        // rate, and the others are registered without a rate.
                        switch (sensor) {
                            case ACCELEROMETER:
                                try {
                                    client.getSensorManager().registerAccelerometerEventListener(accelerometerEventListener, config.getSampleRate());
                                } catch (BandIOException e) {
                                    TraceLog.e(getClass().getSimpleName(), "run(): ERROR: " + e.getMessage());
                                    e.printStackTrace();
                                    // Returning here leaves the registered flag false, so a later
                                    // register for this sensor tries again.
                                    return;
                                }
                                break;
                            case GYROSCOPE:
                                try {
                                    client.getSensorManager().registerGyroscopeEventListener(gyroscopeEventListener, config.getSampleRate());
                                } catch (BandIOException e) {
                                    TraceLog.e(getClass().getSimpleName(), "run(): ERROR: " + e.getMessage());
                                    e.printStackTrace();
                                    return;
                                }
                                break;
                            case HEART_RATE:
                                try {
                                    client.getSensorManager().registerHeartRateEventListener(heartRateEventListener);
                                } catch (BandException e) {
                                    TraceLog.e(getClass().getSimpleName(), "run(): ERROR: " + e.getMessage());
                                    e.printStackTrace();
                                    return;
                                }
                                break;
                            case GSR:
                                try {
                                    client.getSensorManager().registerGsrEventListener(gsrEventListener, config.getGsrSampleRate());
                                } catch (BandIOException | InvalidBandVersionException e) {
                                    TraceLog.e(getClass().getSimpleName(), "run(): ERROR: " + e.getMessage());
                                    e.printStackTrace();
                                    return;
                                }
                                break;
                            case SKIN_TEMP:
                                try {
                                    client.getSensorManager().registerSkinTemperatureEventListener(skinTemperatureEventListener);
                                } catch (BandIOException e) {
                                    TraceLog.e(getClass().getSimpleName(), "run(): ERROR: " + e.getMessage());
                                    e.printStackTrace();
                                    return;
                                }
                                break;
                            case CALORIES:
                                try {
                                    client.getSensorManager().registerCaloriesEventListener(caloriesEventListener);
                                } catch (BandIOException e) {
                                    TraceLog.e(getClass().getSimpleName(), "run(): ERROR: " + e.getMessage());
                                    e.printStackTrace();
                                    return;
                                }
                                break;
                        }

                        TraceLog.d(getClass().getSimpleName(), "Sensor set registered TRUE - " + sensor.getName());
                        // The flag is set only after the SDK call succeeded. subscriptions.get
                        // returns the same Sensor constant that was stored by subscribe.
                        subscriptions.get(sensor.getId()).setRegistered(true);
                    }
                } catch (BandException | InterruptedException | TimeoutException e) {
                    TraceLog.e(getClass().getSimpleName(), "run(): ERROR: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes one sensor's listener from the band on the calling thread, clears its registered
     * flag and, for a user request, also ends the subscription.
     */
    private class UnregisterTask implements Runnable {

        private Sensor sensor;
        private boolean isInUserRequest;

        UnregisterTask(Sensor sensor, boolean isInUserRequest) {
            this.sensor = sensor;
            this.isInUserRequest = isInUserRequest;
        }

        @Override
        public void run() {
            // A user request proceeds even though unsubscribe has already removed the sensor. A
            // sleep or disconnect unregister proceeds only while the sensor is still subscribed.
            if (isInUserRequest || subscriptions.containsKey(sensor.getId())) {
                // An unregistered sensor returns here, so the wake-lock release and subscription
                // removal below are skipped for it.
                if (!sensor.isRegistered()) {
                    return;
                }

                if (client != null) {
                    TraceLog.d(getClass().getSimpleName(), "run(): un-registering sensor: " + sensor);

                    switch (sensor) {
                        case ACCELEROMETER:
                            try {
                                client.getSensorManager().unregisterAccelerometerEventListener(accelerometerEventListener);
                            } catch (BandIOException e) {
                                TraceLog.e(getClass().getSimpleName(), "run(): ERROR: " + e.getMessage());
                                e.printStackTrace();
                            }
                            break;
                        case GYROSCOPE:
                            try {
                                client.getSensorManager().unregisterGyroscopeEventListener(gyroscopeEventListener);
                            } catch (BandIOException e) {
                                TraceLog.e(getClass().getSimpleName(), "run(): ERROR: " + e.getMessage());
                                e.printStackTrace();
                            }
                            break;
                        case HEART_RATE:
                            try {
                                client.getSensorManager().unregisterHeartRateEventListener(heartRateEventListener);
                            } catch (BandIOException e) {
                                TraceLog.e(getClass().getSimpleName(), "run(): ERROR: " + e.getMessage());
                                e.printStackTrace();
                            }
                            break;
                        case GSR:
                            try {
                                client.getSensorManager().unregisterGsrEventListener(gsrEventListener);
                            } catch (BandIOException e) {
                                TraceLog.e(getClass().getSimpleName(), "run(): ERROR: " + e.getMessage());
                                e.printStackTrace();
                            }
                            break;
                        case SKIN_TEMP:
                            try {
                                client.getSensorManager().unregisterSkinTemperatureEventListener(skinTemperatureEventListener);
                            } catch (BandIOException e) {
                                TraceLog.e(getClass().getSimpleName(), "run(): ERROR: " + e.getMessage());
                                e.printStackTrace();
                            }
                            break;
                        case CALORIES:
                            try {
                                client.getSensorManager().unregisterCaloriesEventListener(caloriesEventListener);
                            } catch (BandIOException e) {
                                TraceLog.e(getClass().getSimpleName(), "run(): ERROR: " + e.getMessage());
                                e.printStackTrace();
                            }
                            break;
                    }

                    TraceLog.d(getClass().getSimpleName(), "Sensor set registered FALSE - " + sensor.getName());
                    // The flag is cleared even when the SDK call threw, so the next RegisterTask
                    // does not skip this sensor.
                    sensor.setRegistered(false);

                    // A user request releases the wake lock taken in notifyDataSensed. Otherwise
                    // it is released when the delayed register runs.
                    if (isInUserRequest && partialWakeLock.isHeld()) {
                        partialWakeLock.release();
                    }
                    if (isInUserRequest) {
                        // For a request from unsubscribe the sensor is already gone. For
                        // unregisterAllSensorsNow this is what removes it.
                        subscriptions.remove(sensor.getId());
                    }
                } else {
                    // With no client the flag and subscription are left as they were.
                    TraceLog.e(getClass().getSimpleName(), "run(): band client was null, could not unregister sensor: " + sensor);
                }
            }
        }
    }

    /**
     * A single background looper on which all band client work is queued, so registers,
     * unregisters, connects and the health probe never run at the same time.
     */
    private class WorkerThread extends HandlerThread {
        private Handler workerHandler;

        WorkerThread() {
            super("WorkerThread");
        }

        @Override
        protected void onLooperPrepared() {
            // The Handler exists only once the looper is ready. Callers that posted earlier are
            // blocked in postTask until this notify.
            synchronized (lock) {
                workerHandler = new Handler(getLooper());
                lock.notify();  // Signal waiting task-posts
            }
        }

        void postTask(Runnable task) {
            Handler handlerCache;
            synchronized (lock) {
                // The loop re-checks after every wake, so a spurious or unrelated notify on the
                // shared lock cannot let a post go ahead with a null handler. An interrupt is
                // logged and the wait resumes.
                while (workerHandler == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {
                        TraceLog.e(getClass().getSimpleName(), "postTask(): ERROR: " + ex.getMessage());
                        ex.printStackTrace();
                    }
                }
                handlerCache = workerHandler;
            }
            // Posting happens outside the lock, using the handler copied while the lock was held.
            handlerCache.post(task);
        }

        void postDelayedTask(Runnable task, long delayTime) {
            Handler handlerCache;
            synchronized (lock) {
                while (workerHandler == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                handlerCache = workerHandler;
            }
            // The delay is measured on the uptime clock, which stops while the device sleeps. This
            // is why notifyDataSensed holds a partial wake lock until the delayed register runs.
            handlerCache.postDelayed(task, delayTime);
        }
    }
}
