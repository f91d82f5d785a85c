package com.belbemex.patientportal;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.belbemex.core.ui.portal.pairing.RegPairingActivity;
import com.belbemex.patientportal.ui.PatientAppSettingsActivity;
import com.graphnethealth.mygmphr.R;
import com.belbemex.patientportal.ui.PatientTileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LettersTest {

    /** The visible view showing the given text. */
    static View withText(android.app.Activity activity, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The list row (a RecyclerView item) that holds the view. */
    static View rowOf(View view) {
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void remindersFromThePortalSetTheirAlarms() throws Exception {
        SignIn.signedIn(AppStart.server());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // the seeded reminder: daily at the patient's chosen hour, 20:00
        // (a study participant's sign-in also sets the epilepsy study's alarms: another test may have joined the study)
        String title = RuntimeEnvironment.getApplication().getString(R.string.notification_title_key);
        java.util.function.Supplier<List<ShadowAlarmManager.ScheduledAlarm>> reminders = () -> alarms.getScheduledAlarms().stream()
                .filter(a -> a.operation != null && shadowOf(a.operation).getSavedIntent().hasExtra(title)).collect(java.util.stream.Collectors.toList());
        ScreenText.await(() -> !reminders.get().isEmpty(), 10000);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = reminders.get();
        assertEquals(1, scheduled.size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled.get(0).getTriggerAtMs());
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals("Take your medication", fired.getStringExtra(RuntimeEnvironment.getApplication().getString(R.string.notification_title_key)));
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
    }

    @Test
    public void communicationPreferencesLoadAndSave() throws Exception {
        PatientTileActivity tiles = SignIn.signedIn(AppStart.server());
        tiles.findViewById(R.id.tvAppSettings).performClick();
        PatientAppSettingsActivity settings = Robolectric.buildActivity(PatientAppSettingsActivity.class,
                shadowOf(tiles).getNextStartedActivity()).setup().get();
        ScreenText.await(() -> withText(settings, settings.getString(R.string.comm_pref)) != null, 5000);
        rowOf(withText(settings, settings.getString(R.string.comm_pref))).performClick();
        // loaded from the portal: the patient's email address, postal letters off
        ScreenText.await(() -> ScreenText.of(settings).contains("alice.example@example.org"), 10000);
        View postal = withText(settings, "Postal correspondence");
        assertFalse(((Checkable) postal).isChecked());
        ((View) postal.getParent()).performClick(); // the postal row takes the tap
        withText(settings, settings.getString(R.string.submit)).performClick();
        ScreenText.await(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals(settings.getString(R.string.comm_pref_save_success), ShadowToast.getTextOfLatestToast());

        // the portal kept the change: opened again, postal letters are on
        PatientAppSettingsActivity again = Robolectric.buildActivity(PatientAppSettingsActivity.class).setup().get();
        again.showSettings("patient_pref_communications");
        ScreenText.await(() -> ScreenText.of(again).contains("alice.example@example.org"), 10000);
        assertTrue(((Checkable) withText(again, "Postal correspondence")).isChecked());
    }

    @Test
    public void pairingWithACodeConnectsTheRecord() throws Exception {
        PatientTileActivity tiles = SignIn.signedIn(AppStart.server());
        // what the "pair with a code" component opens
        RegPairingActivity.Launcher.start(tiles);
        RegPairingActivity pairing = Robolectric.buildActivity(RegPairingActivity.class, shadowOf(tiles).getNextStartedActivity()).setup().get();
        pairing.findViewById(R.id.retryButton).performClick();
        ScreenText.await(() -> pairing.findViewById(R.id.etCode1) != null, 5000);
        int[] fields = {R.id.etCode1, R.id.etCode2, R.id.etCode3, R.id.etCode4, R.id.etCode5};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) pairing.findViewById(fields[i])).setText("48217".substring(i, i + 1)); // the seeded registration's code
        }
        pairing.findViewById(R.id.btnHelp).performClick();
        ScreenText.await(() -> pairing.findViewById(R.id.dob) != null, 10000);
        for (char c : "12041980".toCharArray()) {
            ((EditText) pairing.findViewById(R.id.dob)).append(String.valueOf(c));
        }
        ((EditText) pairing.findViewById(R.id.pairing_data)).setText("LS1 4AP");
        pairing.findViewById(R.id.submit).performClick();
        ScreenText.await(() -> pairing.findViewById(R.id.success_text) != null, 10000);
        assertEquals("You are now connected to Alice", ((TextView) pairing.findViewById(R.id.success_text)).getText().toString());
    }
}
