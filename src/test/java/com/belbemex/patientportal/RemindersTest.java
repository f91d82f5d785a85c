package com.belbemex.patientportal;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.belbemex.patientportal.communication.api.portal.PortalApiWorker;
import com.belbemex.patientportal.configuration.PatientPreferences;
import com.belbemex.patientportal.service.PatientRemindersBgService;
import com.belbemex.patientportal.service.PatientRemindersFgService;
import com.belbemex.patientportal.ui.PatientTileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import unnamed.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The patient's reminders: their alarms set at sign-in, the notification, a restart, the background sync. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RemindersTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final ShadowAlarmManager alarms = shadowOf(alarmManager);

    @Test
    public void theAlarmPostsTheReminderNotificationAndSetsTheNextOne() throws Exception {
        SignIn.signedIn(AppStart.server());
        ScreenText.await(() -> !alarms.getScheduledAlarms().isEmpty(), 10000);
        long first = alarms.getScheduledAlarms().get(0).getTriggerAtMs();
        // the seeded reminder: daily at the patient's chosen hour, 20:00, still to come
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(first);
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(first > System.currentTimeMillis());

        // the alarm goes off: it starts the reminders' foreground service, which hands the reminder to its job
        alarms.getScheduledAlarms().get(0).operation.send();
        Intent fired = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        PatientRemindersFgService fg = Robolectric.buildService(PatientRemindersFgService.class, fired).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(fg).getLastForegroundNotification());
        // the job runs as the job scheduler runs it
        PatientRemindersBgService job = Robolectric.buildService(PatientRemindersBgService.class).create().get();
        Method work = PatientRemindersBgService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(job, fired);

        Notification posted = null;
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if ("Take your medication".equals(n.extras.getString(Notification.EXTRA_TITLE))) posted = n;
        }
        assertNotNull(posted);
        assertEquals("Take 500 mg with water.", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // the reminder's next 20:00
        assertEquals(first, alarms.getScheduledAlarms().get(0).getTriggerAtMs(), 1000);
    }

    @Test
    public void alarmsAreSetAgainAfterARestart() throws Exception {
        SignIn.signedIn(AppStart.server());
        ScreenText.await(() -> !alarms.getScheduledAlarms().isEmpty(), 10000);
        long at = alarms.getScheduledAlarms().get(0).getTriggerAtMs();
        // a restart loses every alarm
        alarmManager.cancel(alarms.getScheduledAlarms().get(0).operation);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ScreenText.await(() -> !alarms.getScheduledAlarms().isEmpty(), 5000);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(at, alarms.getScheduledAlarms().get(0).getTriggerAtMs(), 1000);
    }

    @Test
    public void aReminderChangedOnThePortalIsSetOnceAfterARestart() throws Exception {
        PatientTileActivity home = SignIn.signedIn(AppStart.server());
        ScreenText.await(() -> !alarms.getScheduledAlarms().isEmpty(), 10000);
        // what the app holds is the reminder as the portal sent it before its text was changed
        PatientPreferences prefs = new PatientPreferences(app);
        prefs.setLocalReminders(prefs.getLocalReminders().replace("Take 500 mg with water.", "Take 250 mg with water."));
        // home opened again fetches the changed reminder, whose alarm is set anew
        Robolectric.buildActivity(PatientTileActivity.class, home.getIntent()).setup();
        assertTrue(ScreenText.await(() -> prefs.getLocalReminders().contains("Take 500 mg with water."), 10000));
        alarmManager.cancel(alarms.getScheduledAlarms().get(0).operation);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ScreenText.await(() -> !alarms.getScheduledAlarms().isEmpty(), 5000);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void theBackgroundSyncSignsInWithTheStoredIdAndSetsTheAlarms() throws Exception {
        SignIn.signedIn(AppStart.server());
        ScreenText.await(() -> !alarms.getScheduledAlarms().isEmpty(), 10000);
        alarmManager.cancel(alarms.getScheduledAlarms().get(0).operation);
        // later the app's process is gone: no patient in memory, the composite id stored
        ServiceLocator.getPatientSession().setPatient(null);

        // the login screen scheduled the periodic sync; WorkManager runs it (the host's job scheduler doesn't, so as its runner does)
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfosForUniqueWork(PortalApiWorker.class.getName()).get().get(0).getState());
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Executors.newSingleThreadExecutor(),
                new WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()), WorkerFactory.getDefaultWorkerFactory(), null, null);
        ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(app, PortalApiWorker.class.getName(), params);
        assertEquals(ListenableWorker.Result.success(), worker.startWork().get(30, TimeUnit.SECONDS));

        // it signed in again (Portal/ValidateId put the patient back) and set the reminder's alarm
        assertEquals("Alice", ServiceLocator.getInstance().getCurrentPatient().getForename());
        ScreenText.await(() -> !alarms.getScheduledAlarms().isEmpty(), 5000);
        assertFalse(alarms.getScheduledAlarms().isEmpty());
    }
}
