/*
 * Robolectric tests of the epilepsy study, run for a participant that StudySession signs in
 * against AppStart's portal server. Tests drive EpilepsyManagerActivity by clicking view ids and
 * polling with ScreenText.await. Band sensor events reach the BandService through
 * StudySession.feed. Results are checked in the shadow alarm manager and in the server's stored
 * collections HubData, WorkflowAudits and EpilepsyLogs. fillReport walks the seizure report in a
 * fixed order: seizure type first, then date and questions, then Continue. submitReport and a
 * later check through storedReport, storedValue, lastAuditOf or audits read back what the portal
 * kept.
 */
package com.belbemex.patientportal;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belbemex.patientportal.configuration.PatientConfiguration;
import com.belbemex.patientportal.epilepsynet.EpilepsyPreferences;
import com.belbemex.patientportal.epilepsynet.EpilepsySeizureDataUploadService;
import com.belbemex.patientportal.epilepsynet.MoodReportReminderReceiver;
import com.belbemex.patientportal.epilepsynet.manager.EpilepsyManagerActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.graphnethealth.mygmphr.R;
import com.microsoft.band.BandInfo;
import com.microsoft.band.sensors.BandContactEvent;
import com.microsoft.band.sensors.BandContactState;
import com.microsoft.band.sensors.BandGsrEvent;
import com.microsoft.band.sensors.BandGyroscopeEvent;
import com.microsoft.band.sensors.BandHeartRateEvent;
import com.microsoft.band.sensors.HeartRateQuality;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import portalstub.PortalServer;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.BandService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EpilepsyManagerTest {

    @Test
    public void menuOpensSettingsTheSensingAndMoodSwitchesAndAbout() throws Exception {
        StudySession.band(false);
        ActivityController<EpilepsyManagerActivity> controller = StudySession.manager(StudySession.participant(AppStart.server()));
        EpilepsyManagerActivity manager = controller.get();
        // shown needs the view to exist and be visible on screen, so each wait passes only once
        // that page of the menu is laid out.
        assertTrue(ScreenText.await(() -> shown(manager, R.id.glSettings), 5000));
        // no band yet: the menu offers to set one up
        assertTrue(shown(manager, R.id.glSetupBand));

        manager.findViewById(R.id.glSettings).performClick();
        assertTrue(ScreenText.await(() -> shown(manager, R.id.glContinuousSensing), 5000));
        manager.findViewById(R.id.glContinuousSensing).performClick();
        assertTrue(ScreenText.await(() -> shown(manager, R.id.vDisableMoodSwitch), 5000));
        EpilepsyPreferences settings = new EpilepsyPreferences(manager);
        // The starting value is read first because the test only checks that the switch flips it,
        // whatever it was.
        boolean continuous = settings.isContinuousSensing();
        manager.findViewById(R.id.vContinuousSensingSwitch).performClick();
        manager.findViewById(R.id.vDisableMoodSwitch).performClick();
        assertEquals(!continuous, settings.isContinuousSensing());
        // Unlike continuous sensing, mood reporting is asserted outright as disabled, so this
        // relies on it being enabled before the click.
        assertTrue(settings.isMoodReportDisabled());

        // Back leaves the settings page for the menu, where the About entry is then waited for.
        manager.onBackPressed();
        assertTrue(ScreenText.await(() -> shown(manager, R.id.glAbout), 5000));
        manager.findViewById(R.id.glAbout).performClick();
        assertTrue(ScreenText.await(() -> shown(manager, R.id.llPooleUrl), 5000));
        assertEquals(manager.getString(R.string.epilepsy_about), manager.getTitle().toString());
        // leaving the screen frees the menu's wait for a band
        controller.pause().stop().destroy();
    }

    @Test
    public void bandInfoShowsLiveHeartRateAndMovementAndLeavingEndsTheStudy() throws Exception {
        BandInfo band = StudySession.band(true);
        Activity home = StudySession.participant(AppStart.server());
        BandService service = StudySession.bandService();
        // The shadow Bluetooth adapter is enabled before the manager is built, so Bluetooth is on
        // from the screen's start.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        EpilepsyManagerActivity manager = StudySession.manager(home).get();
        // the paired band with consent: the menu shows the band, not its setup
        assertTrue(ScreenText.await(() -> shown(manager, R.id.glBand), 10000));
        manager.findViewById(R.id.glBand).performClick();
        String connected = manager.getString(R.string.epilepsy_band_connected);
        assertTrue(ScreenText.await(() -> connected.equals(text(manager, R.id.tvConnection)), 10000));
        // The movement text before any band data is kept, to show later that the gyroscope events
        // changed it.
        String noData = text(manager, R.id.tvMovement);

        // the screen's own band client listens once connected; the band keeps reporting
        for (int i = 0; i < 50 && !"72".equals(text(manager, R.id.tvHeartRate)); i++) {
            // Each round stamps its events with the current time and waits up to 200 ms; at most
            // 50 rounds run, and the loop stops as soon as the heart rate reads 72.
            long now = System.currentTimeMillis();
            StudySession.feed(service, band, new BandHeartRateEvent(now, 72, HeartRateQuality.LOCKED),
                    new BandGyroscopeEvent(now, 0.3f, 0.4f, 0f, 0f, 0f, 0f));
            ScreenText.await(() -> "72".equals(text(manager, R.id.tvHeartRate)), 200);
        }
        assertEquals("72", text(manager, R.id.tvHeartRate));
        // Only a change from the no-data text is checked, not any computed movement value.
        assertNotEquals(noData, text(manager, R.id.tvMovement));

        manager.findViewById(R.id.btnLeaveStudy).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the leave dialog must both finish the screen and clear the stored
        // registration data.
        ScreenText.await(manager::isFinishing, 5000);
        assertTrue(manager.isFinishing());
        assertNull(new EpilepsyPreferences(manager).getRegistrationData());
    }

    @Test
    public void theBandInfoScreenLeftForTheMenuNoLongerConnectsTheBandWhenItIsWornAgain() throws Exception {
        BandInfo band = StudySession.band(true);
        Activity home = StudySession.participant(AppStart.server());
        BandService service = StudySession.bandService();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        EpilepsyManagerActivity manager = StudySession.manager(home).get();
        assertTrue(ScreenText.await(() -> shown(manager, R.id.glBand), 10000));
        manager.findViewById(R.id.glBand).performClick();
        String connected = manager.getString(R.string.epilepsy_band_connected);
        assertTrue(ScreenText.await(() -> connected.equals(text(manager, R.id.tvConnection)), 10000));
        // The heart rate view is held directly, so later reads come from this same view even after
        // the screen goes back to the menu.
        TextView heartRate = manager.findViewById(R.id.tvHeartRate);
        for (int i = 0; i < 50 && !"72".equals(heartRate.getText().toString()); i++) {
            StudySession.feed(service, band, new BandHeartRateEvent(System.currentTimeMillis(), 72, HeartRateQuality.LOCKED));
            ScreenText.await(() -> "72".equals(heartRate.getText().toString()), 200);
        }
        assertEquals("72", heartRate.getText().toString());
        // the left screen is held, as it is until it is collected
        Object info = manager.getSupportFragmentManager().findFragmentByTag("band info");
        // popToMenu leaves the band info screen, while its fragment, found above by the tag "band
        // info", stays referenced in info.
        manager.popToMenu();
        assertTrue(ScreenText.await(() -> shown(manager, R.id.glBand), 5000));

        // the band comes off the wrist and back on, then keeps reporting
        StudySession.feed(service, band, new BandContactEvent(System.currentTimeMillis(), BandContactState.NOT_WORN),
                new BandContactEvent(System.currentTimeMillis(), BandContactState.WORN));
        // Ten rounds of 90 are fed, each with a 200 ms wait; the held view must still read 72,
        // showing the left screen took no new readings.
        for (int i = 0; i < 10; i++) {
            StudySession.feed(service, band, new BandHeartRateEvent(System.currentTimeMillis(), 90, HeartRateQuality.LOCKED));
            ScreenText.await(() -> "90".equals(heartRate.getText().toString()), 200);
        }
        assertEquals("72", heartRate.getText().toString());
        // info must be non-null, so the unchanged reading comes from a band info screen that was
        // really found and left.
        assertNotNull(info);
    }

    @Test
    public void uploadAlarmSendsEachDataFileToTheLogEndpointAndDeletesIt() throws Exception {
        BandInfo band = StudySession.band(true);
        PortalServer server = AppStart.server();
        Activity home = StudySession.participant(server);
        BandService service = StudySession.bandService();
        EpilepsyManagerActivity manager = StudySession.manager(home).get();
        // once the band service connects, the manager keeps its data folder and sets the upload alarm
        ShadowAlarmManager alarms = shadowOf((AlarmManager) manager.getSystemService(Context.ALARM_SERVICE));
        // A one-element array lets the await lambda keep the alarm it finds, since a lambda cannot
        // assign a local variable.
        ShadowAlarmManager.ScheduledAlarm[] upload = new ShadowAlarmManager.ScheduledAlarm[1];
        assertTrue(ScreenText.await(() -> (upload[0] = alarm(alarms, EpilepsySeizureDataUploadService.class)) != null, 10000));
        // The upload alarm repeats daily, and its trigger falls at hour 1 in the default time
        // zone.
        assertEquals(1, hourOf(upload[0]));
        assertEquals(AlarmManager.INTERVAL_DAY, upload[0].interval);

        // the band reports until the service, once its sensors are registered, writes the day's file
        long now = System.currentTimeMillis();
        // The expected path is the service's raw data folder, then a folder for today named in
        // dd-MM-yyyy form with the default locale, then gsr.csv.
        File gsr = new File(new File(service.getRawDataDirPath(), new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date())), "gsr.csv");
        for (int i = 0; i < 50 && !gsr.exists(); i++) {
            // Every event carries the same timestamp now and the value 340, so the uploaded log
            // can later be matched by the text now + ",340".
            StudySession.feed(service, band, new BandGsrEvent(now, 340));
            ScreenText.await(gsr::exists, 200);
        }
        assertTrue(gsr.exists());

        // the study's log endpoint (configuration.json names it on 127.0.0.1) is the stand-in's
        PatientConfiguration.getPatientInstance().getParameters().epilepsyLogActivityUrl = server.rootUrl() + "/epilepsy/logactivity";
        // The alarm's saved intent is handed to a freshly built service and started, so the upload
        // runs just as the alarm would start it.
        Intent fired = shadowOf(upload[0].operation).getSavedIntent();
        Robolectric.buildService(EpilepsySeizureDataUploadService.class, fired).create().startCommand(0, 1);
        // The file's deletion marks the upload as done, so it is polled for before the server's
        // logs are read.
        assertTrue(ScreenText.await(() -> !gsr.exists(), 20000));
        JsonNode sent = null;
        // Each stored log of type gsr whose data holds now,340 is a match; the last match in
        // stored order is kept.
        for (JsonNode log : server.stored("EpilepsyLogs")) {
            if ("gsr".equals(log.path("DataType").asText()) && log.path("Data").asText().contains(now + ",340")) {
                sent = log;
            }
        }
        assertNotNull(sent);
        assertEquals("Seizure", sent.path("EventType").asText());
        // and the service's own upload log, whose lines are tab-separated
        assertTrue(ScreenText.await(() -> server.stored("EpilepsyLogs").toString().contains("\"SeizureDataUploadLog\""), 10000));
    }

    @Test
    public void afterARestartTheStartReceiverStartsTheBandServiceAndSetsTheStudyAlarms() throws Exception {
        StudySession.band(true);
        StudySession.participant(AppStart.server());
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // the phone restarts: its alarms and running services are gone, the registration stays
        while (alarms.getNextScheduledAlarm() != null) {
        }
        // Both loops have no body: getNextScheduledAlarm and getNextStartedService each remove one
        // entry per call, so the queues end empty and only the boot broadcast's effects remain.
        while (shadowOf(app).getNextStartedService() != null) {
        }

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Under the paused looper the broadcast is delivered only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(BandService.class.getName(), started.getComponent().getClassName());
        // After boot the band service's restart alarm repeats every fifteen minutes, and the mood
        // reminder fires daily at hour 20.
        ShadowAlarmManager.ScheduledAlarm restart = alarm(alarms, BandService.class);
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, restart.interval);
        ShadowAlarmManager.ScheduledAlarm mood = alarm(alarms, MoodReportReminderReceiver.class);
        assertEquals(20, hourOf(mood));
        assertEquals(AlarmManager.INTERVAL_DAY, mood.interval);
    }

    @Test
    public void aSeizureReportSubmittedFromTheStudyScreenIsStoredByThePortal() throws Exception {
        StudySession.band(false);
        PortalServer server = AppStart.server();
        EpilepsyManagerActivity manager = StudySession.manager(StudySession.participant(server)).get();
        submitReport(manager);
        // the study's seizure report workflow saves it as the study's seizure report hub
        assertTrue(ScreenText.await(() -> storedReport(server) != null, 20000));
        // The type named in fillReport, "Focal", is what the portal stores under SeizureType.
        assertEquals("Focal", storedValue(server, "SeizureType"));
    }

    @Test
    public void aSeizureReportTheWorkflowRefusesIsSavedAndSentAgainAtTheNextSignIn() throws Exception {
        StudySession.band(false);
        PortalServer server = AppStart.server();
        // a portal whose seizure report type names its seizure diary hub rather than the study's report
        server.reportSchema("seizure", SEIZURE_HUB);
        ActivityController<EpilepsyManagerActivity> controller = StudySession.manager(StudySession.participant(server));
        EpilepsyManagerActivity manager = controller.get();
        submitReport(manager);

        // the portal's seizure hub asks for a value the study's report doesn't carry (Seizure.Date):
        // the workflow fails, and the participant saves the report to send later
        assertTrue(ScreenText.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 20000));
        // The failed workflow still records an audit for the report's document; its id comes from
        // the last such audit and must appear exactly once before any retry.
        String id = lastAuditOf(server, SEIZURE_HUB);
        assertNotNull(id);
        assertEquals(1, audits(server, id));
        // Confirming the dialog saves the report to send later, and the screen is torn down before
        // the app starts again.
        positive(ShadowDialog.getLatestDialog());
        controller.pause().stop().destroy();

        // the next sign-in (the app's start with the stored id) sends the saved report again
        AppStart.signIn(AppStart.start(server).get());
        // A second audit with the same document id shows that the saved report was sent again
        // under its original id.
        assertTrue(ScreenText.await(() -> audits(server, id) == 2, 20000));
    }

    @Test
    public void medicationTypedThenNoThenYesIsStoredWithTheReport() throws Exception {
        StudySession.band(false);
        PortalServer server = AppStart.server();
        EpilepsyManagerActivity manager = StudySession.manager(StudySession.participant(server)).get();
        fillReport(manager);
        // new medication typed, then "No", then "Yes" again: the field still shows the text
        manager.findViewById(R.id.rbNewMedYes).performClick();
        ((TextView) manager.findViewById(R.id.etNewMedOthers)).setText("Buccal midazolam");
        // Switching to No and back to Yes must not clear the typed text; the stored notes value
        // shows it reached the portal.
        manager.findViewById(R.id.rbNewMedNo).performClick();
        manager.findViewById(R.id.rbNewMedYes).performClick();
        manager.findViewById(R.id.btnSubmit).performClick();
        positive(ShadowDialog.getLatestDialog());
        assertTrue(ScreenText.await(() -> storedReport(server) != null, 20000));
        assertEquals("Buccal midazolam", storedValue(server, "SeizureNewMedsNotes"));
    }

    /** Names a seizure type, fills the study's seizure report with the first option of each question and submits it. */
    private static void submitReport(EpilepsyManagerActivity manager) throws InterruptedException {
        fillReport(manager);
        manager.findViewById(R.id.btnSubmit).performClick();
        // Submit opens a confirmation dialog, and its positive button sends the report.
        positive(ShadowDialog.getLatestDialog());
    }

    /** Names a seizure type and fills the study's seizure report with the first option of each question, up to its submit page. */
    private static void fillReport(EpilepsyManagerActivity manager) throws InterruptedException {
        assertTrue(ScreenText.await(() -> shown(manager, R.id.glReport), 5000));
        manager.findViewById(R.id.glReport).performClick();
        // the report asks for the participant's seizure types first: one is named and saved
        positive(ShadowDialog.getLatestDialog());
        // Each wait's failure message is the screen text, showing where the walk-through stopped.
        assertTrue(ScreenText.of(manager), ScreenText.await(() -> shown(manager, R.id.llTypeAdd), 5000));
        manager.findViewById(R.id.llTypeAdd).performClick();
        assertTrue(ScreenText.await(() -> shown(manager, R.id.etTypeName), 5000));
        ((TextView) manager.findViewById(R.id.etTypeName)).setText("Focal");
        ((TextView) manager.findViewById(R.id.etTypeDesc)).setText("Left arm jerks");
        manager.findViewById(R.id.btnSave).performClick();
        // Saving the type returns to the menu, so the report entry is opened a second time to
        // reach the questions.
        assertTrue(ScreenText.of(manager), ScreenText.await(() -> shown(manager, R.id.glReport), 5000));
        manager.findViewById(R.id.glReport).performClick();
        assertTrue(ScreenText.of(manager), ScreenText.await(() -> shown(manager, R.id.btnReportContinue), 5000));

        // when, and the first option of each question
        manager.findViewById(R.id.llDateTime).performClick();
        // The date and time dialog is accepted with its preset value.
        positive(ShadowDialog.getLatestDialog());
        // Each of the five questions opens a dialog; its first CheckBox is ticked and the dialog
        // confirmed before the next question.
        for (int question : new int[]{R.id.llType, R.id.llTriggers, R.id.llDuration, R.id.llInjury, R.id.llOutcome}) {
            manager.findViewById(question).performClick();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            first(dialog.getWindow().getDecorView(), android.widget.CheckBox.class).performClick();
            positive(dialog);
        }
        // The first toggle on the vpDoing page is chosen, and the missed or late medication answer
        // is set to No.
        first(manager.findViewById(R.id.vpDoing), android.widget.ToggleButton.class).performClick();
        manager.findViewById(R.id.btnMissedLateMedNo).performClick();
        // The condition never holds, so this is a plain wait of the full 300 ms before Continue is
        // clicked.
        ScreenText.await(() -> false, 300);
        manager.findViewById(R.id.btnReportContinue).performClick();
        assertTrue(ScreenText.of(manager), ScreenText.await(() -> shown(manager, R.id.btnSubmit), 5000));
    }

    /** The study's seizure report the portal holds, or null. */
    private static JsonNode storedReport(PortalServer server) {
        // Returns the first HubData document whose HubId is the study's report hub.
        for (JsonNode doc : server.stored("HubData")) {
            if (STUDY_REPORT_HUB.equals(doc.path("HubId").asText())) {
                return doc;
            }
        }
        return null;
    }

    /** The value at the path in the study's seizure report the portal holds, or null. */
    private static String storedValue(PortalServer server, String path) {
        // If a path repeats, the last value wins; storedReport must already be non-null, since a
        // null report throws here, so callers wait for it first.
        String found = null;
        for (JsonNode value : storedReport(server).path("Values")) {
            if (path.equals(value.path("Path").asText())) {
                found = value.path("Value").asText();
            }
        }
        return found;
    }

    /**
     * Hub ids that stored documents and audits are matched against by their HubId field.
     */
    private static final String STUDY_REPORT_HUB = "48333879-f236-5a28-ab44-24c6c2f2db20";
    private static final String SEIZURE_HUB = "1232dbd7-fbd9-537d-92d8-63113d1dba1d";

    /** The id of the last document of the hub that a workflow ran on. */
    private static String lastAuditOf(PortalServer server, String hubId) {
        // Later audits overwrite earlier matches, so the id comes from the last matching audit in
        // stored order; it is null when none match.
        String id = null;
        for (JsonNode audit : server.stored("WorkflowAudits")) {
            if (hubId.equals(audit.path("Data").path("HubId").asText())) {
                id = audit.path("Data").path("Id").asText();
            }
        }
        return id;
    }

    /**
     * Counts the workflow audits whose data id matches; the retry test reads this count as the
     * number of times the document went through a workflow.
     */
    private static int audits(PortalServer server, String dataId) {
        int n = 0;
        for (JsonNode audit : server.stored("WorkflowAudits")) {
            if (dataId.equals(audit.path("Data").path("Id").asText())) {
                n++;
            }
        }
        return n;
    }
    private static void positive(android.app.Dialog dialog) throws InterruptedException {
        // Fixed 100 ms waits surround the click; the instanceof test covers both the platform
        // AlertDialog and the AppCompat one, which need separate casts to reach getButton.
        ScreenText.await(() -> false, 100);
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ScreenText.await(() -> false, 100);
    }

    /** The first view of the kind in the tree. */
    private static <T extends View> T first(View root, Class<T> kind) {
        // Depth-first search that checks the root itself before its children; returns null when no
        // view of the kind exists.
        if (kind.isInstance(root)) {
            return kind.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = first(group.getChildAt(i), kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The scheduled alarm whose intent goes to the given component, or null. */
    static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, Class<?> target) {
        // Alarms with no operation, or whose intent has no component, are skipped; the first alarm
        // aimed at the target's class name is returned.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent intent = a.operation == null ? null : shadowOf(a.operation).getSavedIntent();
            if (intent != null && intent.getComponent() != null && target.getName().equals(intent.getComponent().getClassName())) {
                return a;
            }
        }
        return null;
    }

    private static int hourOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The trigger time is read in the default time zone, so an alarm set for 01:00 local time
        // gives 1.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        return at.get(Calendar.HOUR_OF_DAY);
    }

    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null when the id is not in the current layout, which lets the waits poll before
        // a page is shown.
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void theRepeatingUploadAlarmStartsTheUploadEachTimeItFires() throws Exception {
        StudySession.band(true);
        Activity home = StudySession.participant(AppStart.server());
        StudySession.bandService();
        EpilepsyManagerActivity manager = StudySession.manager(home).get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) manager.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm[] upload = new ShadowAlarmManager.ScheduledAlarm[1];
        assertTrue(ScreenText.await(() -> (upload[0] = alarm(alarms, EpilepsySeizureDataUploadService.class)) != null, 10000));
        // the daily alarm fires on two nights, and each time starts the upload
        for (int night = 1; night <= 2; night++) {
            // Started services are cleared each night, so the service read next can only have been
            // started by this send.
            shadowOf(manager.getApplication()).clearStartedServices();
            // Sending the alarm's pending intent acts as the alarm firing; the same pending intent
            // is sent on both nights, and each send must start the upload service again.
            upload[0].operation.send();
            Intent started = shadowOf(manager.getApplication()).getNextStartedService();
            assertEquals("night " + night, EpilepsySeizureDataUploadService.class.getName(), started.getComponent().getClassName());
        }
    }
}
