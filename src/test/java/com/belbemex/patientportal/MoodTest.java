/*
 * Drives the mood report end to end under Robolectric. One test finds the daily alarm aimed at
 * MoodReportReminderReceiver, turns the study's mood switch on and off through the settings
 * screens, and replays the alarm's saved broadcast to see whether notification 2016 is posted and
 * opens MoodRecorderActivity. The other sets a PIN on the server, clears the login data, walks the
 * recorder to Submit, and answers the MoodPinActivity it starts, first wrongly and then rightly.
 * It then checks that the server stored a mood report.
 */
package com.belbemex.patientportal;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.patientportal.communication.api.portal.SetPin;
import com.belbemex.patientportal.epilepsynet.MoodReportReminderReceiver;
import com.belbemex.patientportal.epilepsynet.manager.EpilepsyManagerActivity;
import com.belbemex.patientportal.epilepsynet.mood.MoodPinActivity;
import com.belbemex.patientportal.epilepsynet.mood.MoodRecorderActivity;
import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import portalstub.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The study's mood report: its evening reminder and the PIN it asks when nobody is signed in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MoodTest {

    @Test
    public void theReminderAlarmPostsTheReminderOnlyWithTheMoodSwitchOnAndItOpensTheRecorder() throws Exception {
        StudySession.band(true);
        Activity home = StudySession.participant(AppStart.server());
        StudySession.bandService();
        EpilepsyManagerActivity manager = StudySession.manager(home).get();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // A one-element array lets the lambda below keep the alarm it finds, since a lambda may
        // only capture effectively final locals.
        ShadowAlarmManager.ScheduledAlarm[] reminder = new ShadowAlarmManager.ScheduledAlarm[1];
        // Polls for up to 10 s until an alarm for the reminder receiver appears; the assignment
        // inside the condition keeps the match for the checks that follow.
        assertTrue(ScreenText.await(() -> (reminder[0] = EpilepsyManagerTest.alarm(alarms, MoodReportReminderReceiver.class)) != null, 10000));
        // The reminder repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, reminder[0].interval);
        // The alarm's saved intent is sent by hand below, so the test fires the reminder without
        // moving the clock.
        Intent broadcast = shadowOf(reminder[0].operation).getSavedIntent();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // the study's settings: the mood switch (checked: no mood reports) off, then on again
        assertTrue(ScreenText.await(() -> manager.findViewById(R.id.glSettings) != null, 5000));
        // Each click waits first for its view, because the next screen's controls exist only after
        // the previous click has been handled.
        manager.findViewById(R.id.glSettings).performClick();
        assertTrue(ScreenText.await(() -> manager.findViewById(R.id.glContinuousSensing) != null, 5000));
        manager.findViewById(R.id.glContinuousSensing).performClick();
        assertTrue(ScreenText.await(() -> manager.findViewById(R.id.vDisableMoodSwitch) != null, 5000));
        // The first click checks the switch, which turns mood reports off.
        manager.findViewById(R.id.vDisableMoodSwitch).performClick();
        app.sendBroadcast(broadcast);
        // The condition never holds, so this call only lets up to 300 ms pass for the broadcast to
        // be handled; its result is ignored because the check is for absence.
        ScreenText.await(() -> false, 300);
        // With reports off, the broadcast must not post notification 2016.
        assertNull(shadowOf(notifications).getNotification(2016));

        // The second click turns reports back on, and the same saved broadcast must now post the
        // reminder.
        manager.findViewById(R.id.vDisableMoodSwitch).performClick();
        app.sendBroadcast(broadcast);
        assertTrue(ScreenText.await(() -> shadowOf(notifications).getNotification(2016) != null, 5000));
        Notification shown = shadowOf(notifications).getNotification(2016);
        // Building the recorder from the notification's own content intent checks the real tap
        // target, not a hand-made intent.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MoodRecorderActivity.class.getName(), open.getComponent().getClassName());
        MoodRecorderActivity mood = Robolectric.buildActivity(MoodRecorderActivity.class, open).setup().get();
        // The recorder opens on its first page of two.
        assertEquals("Question 1 of 2", ((TextView) mood.findViewById(R.id.tvPage)).getText().toString());
    }

    @Test
    public void withAPinSetTheRecorderAsksItAWrongOneIsRefusedAndTheRightOneSendsTheReport() throws Exception {
        StudySession.band(false);
        PortalServer server = AppStart.server();
        Activity home = StudySession.participant(server);
        // the participant's account has a PIN (as the PIN screen sets one)
        assertTrue(CommsTest.run(new SetPin("1357")).result.isPinSet);
        // the app is left: its session ends as the session monitor ends it; the device keeps the stored id
        ((CoreBaseActivity) home).clearAllLoginData();

        // Empties the home activity's queue of started activities, so nothing from sign-in or from
        // clearing the login data is left over.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        MoodRecorderActivity mood = Robolectric.buildActivity(MoodRecorderActivity.class,
                MoodRecorderActivity.createIntent(home)).setup().get();
        // with nobody signed in the recorder stays open: it does not send the user to the start
        Intent next = shadowOf(mood).peekNextStartedActivity();
        // An intent with no component is tolerated; only a named activity would count as sending
        // the user away. The message prints the intent if the check fails.
        assertTrue(String.valueOf(next), next == null || next.getComponent() == null);
        // Next leaves question 1. Submit appears only on the last page, so the wait for it comes
        // before its click.
        mood.findViewById(R.id.btnNext).performClick();
        ScreenText.await(() -> mood.findViewById(R.id.btnSubmit) != null, 5000);
        mood.findViewById(R.id.btnSubmit).performClick();
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        assertTrue(ScreenText.await(() -> {
            // Pulls started-for-result intents until the PIN screen's is found. Other starts are
            // discarded, and an empty queue returns false so the wait polls again.
            while ((asked[0] = shadowOf(mood).getNextStartedActivityForResult()) != null) {
                if (MoodPinActivity.class.getName().equals(asked[0].intent.getComponent().getClassName())) return true;
            }
            return false;
        }, 20000));
        MoodPinActivity pin = Robolectric.buildActivity(MoodPinActivity.class, asked[0].intent).setup().get();
        EditText field = pin.findViewById(R.id.etPin);
        TextView status = pin.findViewById(R.id.tvPinStatus);

        // No confirm button is pressed; setting the text is enough for the status line to change.
        field.setText("1111");
        assertTrue(ScreenText.await(() -> status.getText().toString().startsWith("Incorrect PIN"), 20000));
        // A wrong PIN leaves the screen open for another try.
        assertFalse(pin.isFinishing());

        field.setText("1357");
        assertTrue(ScreenText.await(pin::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        // Activities built separately do not pass results to each other, so the PIN screen's code
        // and intent are handed to the recorder by hand; this is what lets it send the report.
        shadowOf(mood).receiveResult(asked[0].intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        // Waits up to 30 s for the server to hold a report under the mood hub.
        assertTrue(ScreenText.await(() -> EpilepsyStudyTest.latest(server, EpilepsyStudyTest.MOOD_HUB) != null, 30000));
    }
}
