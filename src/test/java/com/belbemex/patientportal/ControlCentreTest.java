/*
 * Tests the patient control centre, which is opened from a signed-in home through
 * openPatientAlerts and built by Robolectric from the intent that call started. Robolectric runs
 * no service on its own. So each test creates an OfflineBriefcaseService itself and registers its
 * binder for bindService, and the briefcase tests pass the app's started-service intents to
 * onStartCommand by hand. The alerts dialog is found by its text among the shown dialogs, because
 * other dialogs may be shown with it. One download is paused from the download manager's menu, and
 * another is stopped through the notification's action intent. Both then check the service's
 * state.
 */
package com.belbemex.patientportal;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.belbemex.core.services.OfflineBriefcaseService;
import com.belbemex.core.ui.DownloadManagerActivity;
import com.belbemex.core.ui.PatientControlCentreActivity;
import com.belbemex.patientportal.ui.PatientTileActivity;
import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The patient control centre: context alerts, its counts, dialling the patient, and the offline briefcase in the download manager. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ControlCentreTest {

    @Test
    public void contextAlertsAreShownAndCounted() throws Exception {
        ActivityController<PatientControlCentreActivity> centre = controlCentre(briefcaseService());
        centre.get().findViewById(R.id.alerts_card).performClick();
        // Patient/GetContextAlerts: the active alert in a dialog (not always the latest dialog: a
        // loading dialog may come after it)
        ScreenText.await(() -> alertsDialog() != null, 20000);
        // The failure message adds the screen text and the list of shown dialogs, so a missing
        // alert can be diagnosed.
        assertTrue(ScreenText.of(centre.get()) + ShadowDialog.getShownDialogs(), alertsDialog() != null);
        // with the patient's banner over the alerts
        String name = ((TextView) centre.get().findViewById(R.id.name_text)).getText().toString();
        // The name is taken from the centre's own banner, so the test does not hard-code it.
        assertTrue(name, Components.shows(alertsDialog().getWindow().getDecorView(), name));
        alertsDialog().dismiss();
        // The counts are read only after a pause and resume cycle of the centre.
        centre.pause().resume();
        assertEquals("1", ((TextView) centre.get().findViewById(R.id.medium_alert_count_text)).getText().toString());
        assertEquals("1 alert", ((TextView) centre.get().findViewById(R.id.alerts_summary_text)).getText().toString());
    }

    @Test
    public void briefcaseDownloadIsShownAndPausedInTheDownloadManager() throws Exception {
        OfflineBriefcaseService service = briefcaseService();
        ActivityController<PatientControlCentreActivity> centre = controlCentre(service);
        // the patient's drafts on the portal (HubData/GetDraftDocuments)
        int count = 0;
        for (com.fasterxml.jackson.databind.JsonNode doc : AppStart.server().stored("HubData")) {
            // Only drafts that are not deleted are counted.
            count += doc.path("IsDraft").asBoolean() && !doc.path("Deleted").asBoolean() ? 1 : 0;
        }
        // Zero drafts uses the no_drafts string. One gives "1 draft" and three give "3 drafts".
        String expected = count == 0 ? centre.get().getString(R.string.no_drafts) : count + " draft" + (count > 1 ? "s" : "");
        TextView drafts = centre.get().findViewById(R.id.drafts_text);
        // contentEquals compares the CharSequence from getText without converting it first.
        ScreenText.await(() -> expected.contentEquals(drafts.getText()), 10000);
        assertEquals(expected, drafts.getText().toString());

        DownloadManagerActivity.launch(centre.get());
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class,
                shadowOf(centre.get()).getNextStartedActivity()).setup().get();
        // The condition never holds, so this wait always runs for its whole 200 ms.
        ScreenText.await(() -> false, 200); // bound to the service

        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the cards' reveal
        assertTrue(centre.get().findViewById(R.id.search_button).isShown()); // the briefcase card
        centre.get().findViewById(R.id.search_button).performClick();
        // the service the app starts (Robolectric runs no service by itself)
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Other services may have been started first. Their intents are skipped until the first
        // one with the action "action_start".
        while (!"action_start".equals(start.getAction())) {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Delivered by hand with start id 1, because no service is run for it.
        service.onStartCommand(start, 0, 1);
        // The pause item is clicked on the manager's menu, so the pause goes through the manager,
        // not through the service directly.
        shadowOf(manager).clickMenuItem(R.id.pause);
        ScreenText.await(() -> ScreenText.of(manager).contains("Alice"), 10000);
        assertTrue(ScreenText.of(manager), ScreenText.of(manager).contains(manager.getString(R.string.download_manager_paused)));
        assertEquals(OfflineBriefcaseService.BriefcaseState.PAUSED, service.currentState());
        // stopped, so the paused download frees the service's one download thread for later tests
        service.cancelForUser(com.belbemex.core.security.AuthSession.instance.getCurrentUserId());
    }

    @Test
    public void patientsNumberIsDialled() throws Exception {
        // The shadow package manager is made to report telephony for the rest of this test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        PatientControlCentreActivity centre = controlCentre(briefcaseService()).get();
        TextView number = centre.findViewById(R.id.phone_text);
        assertEquals("0113 496 0000", number.getText().toString());
        // the number is a link: tapping it offers to dial
        ((Spanned) number.getText()).getSpans(0, number.length(), ClickableSpan.class)[0].onClick(number);
        // Confirms the dial offer with the dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent dial = PatientLettersTest.next(centre);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI keeps the number exactly as it is shown, spaces included.
        assertEquals("tel:0113 496 0000", dial.getData().toString());
    }

    private static OfflineBriefcaseService briefcaseService() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created but never started, so only onStartCommand calls made by the tests
        // drive it.
        OfflineBriefcaseService service = Robolectric.buildService(OfflineBriefcaseService.class).create().get();
        // Registers the service's binder, so any bindService call for this component gets this
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OfflineBriefcaseService.class), service.onBind(new Intent()));
        return service;
    }

    private static ActivityController<PatientControlCentreActivity> controlCentre(OfflineBriefcaseService service) throws Exception {
        PatientTileActivity home = SignIn.signedIn(AppStart.server());
        // what the patient banner opens
        home.openPatientAlerts();
        // The centre is built from the intent that openPatientAlerts started, and taken through
        // its setup lifecycle.
        return Robolectric.buildActivity(PatientControlCentreActivity.class, PatientLettersTest.next(home)).setup();
    }

    private static Dialog alertsDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog matches only while it is showing and has the alert's text somewhere in its
            // views.
            if (dialog.isShowing() && Components.shows(dialog.getWindow().getDecorView(), "Penicillin - rash")) return dialog;
        }
        return null;
    }

    @Test
    public void briefcaseDownloadStoppedFromItsNotificationEndsAsStopped() throws Exception {
        OfflineBriefcaseService service = briefcaseService();
        ActivityController<PatientControlCentreActivity> centre = controlCentre(service);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the cards' reveal
        centre.get().findViewById(R.id.search_button).performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!"action_start".equals(start.getAction())) {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        service.onStartCommand(start, 0, 1);
        // the download notification's stop action
        android.app.NotificationManager notifications = (android.app.NotificationManager) service.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Reads the notification that the service posted under id 2013 while the download runs.
        android.app.Notification running = shadowOf(notifications).getNotification(2013);
        // The saved intent of the second action's PendingIntent is passed back to the service as a
        // new start command, with start id 2.
        service.onStartCommand(shadowOf(running.actions[1].actionIntent).getSavedIntent(), 0, 2);
        // the run's summary, which is not ongoing, replaces it
        android.app.Notification[] summary = new android.app.Notification[1];
        // The one-element array lets the lambda store the notification it found, since a lambda
        // cannot assign a local variable. The wait ends once the notification under that id is no
        // longer marked ongoing.
        ScreenText.await(() -> (summary[0] = shadowOf(notifications).getNotification(2013)) != null
                && (summary[0].flags & android.app.Notification.FLAG_ONGOING_EVENT) == 0, 20000);
        assertEquals("Download Stopped", String.valueOf(summary[0].extras.getCharSequence(android.app.Notification.EXTRA_TITLE)));
        assertEquals(OfflineBriefcaseService.BriefcaseState.CANCELLED, service.currentState());
    }
}
