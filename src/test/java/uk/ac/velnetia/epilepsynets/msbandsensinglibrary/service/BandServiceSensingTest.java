/*
 * Runs the band sensing service under Robolectric with a paired, worn band, feeding sensor events
 * on the service's worker thread and checking what the service writes and schedules. The first
 * test follows fed gyroscope, heart rate, GSR and skin temperature events into per-day CSV files
 * and one classified seizure event. It then fires the zip alarm's broadcast to pack a past day's
 * folder into the upload directory, and finally takes the band out of range. The second test
 * checks that GSR options with a count of zero keep GSR data from reaching a listener. Both tests
 * rely on waitFor polling.
 */
package uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.microsoft.band.BandClientManager;
import com.microsoft.band.BandInfo;
import com.microsoft.band.sensors.BandContactState;
import com.microsoft.band.sensors.BandGsrEvent;
import com.microsoft.band.sensors.BandGyroscopeEvent;
import com.microsoft.band.sensors.BandHeartRateEvent;
import com.microsoft.band.sensors.BandSkinTemperatureEvent;
import com.microsoft.band.sensors.HeartRateQuality;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.config.Sensor;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.seizure.SeizureEvent;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.adapter.SensingAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BandServiceSensingTest {

    /**
     * Polls up to 200 times with 25 ms sleeps, about five seconds in all, then asserts once more,
     * so a condition still false at the end fails the test instead of passing silently.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void writesDailyCsvsClassifiesAndZipsPastDays() throws Exception {
        BandInfo band = wornBand();

        ServiceController<BandService> controller = Robolectric.buildService(BandService.class).create();
        BandService service = controller.get();
        // The sensors are not yet registered when create returns, so the test waits on the shared
        // Sensor flags.
        waitFor(() -> Sensor.GYROSCOPE.isRegistered() && Sensor.HEART_RATE.isRegistered()
                && Sensor.GSR.isRegistered() && Sensor.SKIN_TEMP.isRegistered());
        assertTrue(service.isBandSensing());
        // the service's alarms: the health check every 10 minutes and the daily zip of past days
        ShadowAlarmManager alarms = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));
        assertEquals(600000L, alarm(alarms, "type.HEALTH_CHECK").interval);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm(alarms, "type.ZIP_RAW_DATA").interval);

        // A band reports from a thread of its own, not the main thread; here the service's worker
        // thread, so that thread alone touches the wake lock (Robolectric's is not thread-safe).
        long now = System.currentTimeMillis();
        CountDownLatch fed = new CountDownLatch(1);
        // The worker thread comes from the service's private field by reflection; waiting on the
        // latch makes the feeding finish before any file is read.
        new Handler(((HandlerThread) ReflectionHelpers.getField(service, "workerThread")).getLooper()).post(() -> {
            // These are 128 gyroscope samples one millisecond apart with identical readings,
            // followed by one reading from each of the other three sensors.
            for (int i = 0; i < 128; i++) {
                band.feed(new BandGyroscopeEvent(now + i, 2f, 1f, 0f, 10f, 0f, 0f));
            }
            band.feed(new BandHeartRateEvent(now, 72, HeartRateQuality.LOCKED));
            band.feed(new BandGsrEvent(now, 340));
            band.feed(new BandSkinTemperatureEvent(now, 33.5f));
            fed.countDown();
        });
        assertTrue(fed.await(10, TimeUnit.SECONDS));

        // Each day's CSVs sit in a folder under the raw data directory, named by the date in the
        // same day-month-year pattern used for the past-day folder below.
        File today = new File(service.getRawDataDirPath(), new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date()));
        List<String> gyro = Files.readAllLines(new File(today, "gyroscope.csv").toPath());
        assertEquals("timestamp,acc_x,acc_y,acc_z,vel_x,vel_y,vel_z,band_worn", gyro.get(0));
        assertEquals(129, gyro.size());
        assertEquals(now + ",72,LOCKED", Files.readAllLines(new File(today, "heart_rate.csv").toPath()).get(1));
        assertEquals(now + ",340", Files.readAllLines(new File(today, "gsr.csv").toPath()).get(1));
        assertTrue(new File(today, "skin_temperature.csv").exists());

        // The classifier is reached through the private adapter field, and its list fills only
        // once classification of the fed samples is done.
        SensingAdapter adapter = ReflectionHelpers.getField(service, "adapter");
        List<SeizureEvent> events = adapter.getClassifyFilter().getSeizureEventList();
        waitFor(() -> events.size() == 1);
        assertEquals(SeizureEvent.SEIZURE, events.get(0).getClassifierResult());

        File pastDay = new File(service.getRawDataDirPath(), "01-02-2020");
        assertTrue(pastDay.mkdirs());
        Files.write(new File(pastDay, "gsr.csv").toPath(), "timestamp,resistance\n1,2\n".getBytes());
        // the zip alarm's broadcast starts the service with its type
        RuntimeEnvironment.getApplication().sendBroadcast(shadowOf(alarm(alarms, "type.ZIP_RAW_DATA").operation).getSavedIntent());
        // Running the main looper's pending work delivers the broadcast, whose receiver asks for
        // the service to be started.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the started-service intent, and it is handed to the already created
        // service through onStartCommand with flags 0 and start id 1.
        controller.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The past day's folder is removed, exactly one zip named with that day and an underscore
        // appears, and today's folder stays.
        assertFalse(pastDay.exists());
        String[] zips = new File(service.getUploadDirPath()).list((dir, name) -> name.startsWith("01-02-2020_") && name.endsWith(".zip"));
        assertEquals(1, zips.length);
        assertTrue(today.exists());

        // the band goes out of reach (reported on the band's thread): the service sets the reconnect alarm
        CountDownLatch gone = new CountDownLatch(1);
        new Handler(((HandlerThread) ReflectionHelpers.getField(service, "workerThread")).getLooper()).post(() -> {
            band.setInRange(false);
            gone.countDown();
        });
        assertTrue(gone.await(10, TimeUnit.SECONDS));
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm(alarms, "type.RECONNECT").interval);
    }

    @Test
    public void aSensorUnsubscribedByACountOfZeroIsNoLongerSensed() throws Exception {
        BandInfo band = wornBand();
        // a service of another test left its sensors marked registered on the shared Sensor constants
        for (Sensor sensor : Sensor.values()) {
            sensor.setRegistered(false);
        }

        ServiceController<BandService> controller = Robolectric.buildService(BandService.class).create();
        BandService service = controller.get();
        waitFor(() -> Sensor.GSR.isRegistered() && Sensor.SKIN_TEMP.isRegistered());
        // A thread-safe list is used because events are fed on the worker thread while the test
        // thread reads the result.
        List<Sensor> sensed = new CopyOnWriteArrayList<>();
        DataSensingListener listener = (sensor, events) -> sensed.add(sensor);
        service.addDataSensingListener(listener);
        // sensing options with a count of zero unsubscribe the GSR: the band's GSR reports no longer arrive
        service.setGsrSensingOptions(0, 0);
        long now = System.currentTimeMillis();
        CountDownLatch fed = new CountDownLatch(1);
        new Handler(((HandlerThread) ReflectionHelpers.getField(service, "workerThread")).getLooper()).post(() -> {
            band.feed(new BandGsrEvent(now, 340));
            band.feed(new BandSkinTemperatureEvent(now, 33.5f));
            fed.countDown();
        });
        assertTrue(fed.await(10, TimeUnit.SECONDS));
        controller.destroy();
        // Exactly one callback arrives, for skin temperature; the GSR event fed after the zero
        // count produced none.
        assertEquals(Collections.singletonList(Sensor.SKIN_TEMP), sensed);
    }

    /** The only paired band, consented to heart rate and worn. */
    private static BandInfo wornBand() {
        // Unpairing first leaves the new band as the only paired one, whatever earlier tests
        // paired.
        BandClientManager.getInstance().unpairAll();
        BandInfo band = BandClientManager.getInstance().pairBand("Band", "00:11:22:33:44:55");
        band.answerHeartRateConsent(true);
        band.setContactState(BandContactState.WORN);
        return band;
    }

    /** The scheduled alarm whose broadcast carries the type, or null. */
    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, String type) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Alarms are told apart by the type on the intent their PendingIntent carries, and the
            // first match is returned.
            if (type.equals(shadowOf(a.operation).getSavedIntent().getType())) return a;
        }
        return null;
    }
}
