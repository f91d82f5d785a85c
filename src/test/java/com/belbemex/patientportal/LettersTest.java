package com.belbemex.patientportal;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.belbemex.core.communication.ApiTask;
import com.belbemex.patientportal.helpers.PatientLoginHelper;
import com.belbemex.patientportal.ui.PatientLoginActivity;
import com.belbemex.patientportal.ui.PatientTileActivity;
import com.belbemex.patientportal.ui.PortalLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LettersTest {

    /** The seeded patient's stored composite id (the quick re-login the launcher makes). */
    private static final String COMPOSITE_ID = "8e2f4a61-9b3c-4d7e-a5f0-2c1b8d9e6f73";

    /**
     * Signs in as PatientLoginActivity does once it holds a composite id (token, session, access
     * check) and returns the screen PortalLauncher opens.
     */
    static PatientTileActivity signIn() throws InterruptedException {
        PatientLoginActivity login = AppStart.start(AppStart.server()).get();
        PatientLoginHelper.requestTokenAsync(login, "portal", COMPOSITE_ID, "PORTAL", new ApiTask.ResultCallback<String>() {
            @Override
            public void onSuccess(String token) {
                PatientLoginHelper.signOutAsync(login, token, () -> PortalLauncher.launchPortal(login));
            }
        });
        final Intent[] next = new Intent[1];
        ScreenText.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null, 20000);
        return Robolectric.buildActivity(PatientTileActivity.class, next[0]).setup().get();
    }

    @Test
    public void remindersFromThePortalSetTheirAlarms() throws Exception {
        signIn();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // the seeded reminder: daily at the patient's chosen hour, 20:00
        ScreenText.await(() -> !alarms.getScheduledAlarms().isEmpty(), 10000);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled.get(0).getTriggerAtMs());
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals("Take your medication", fired.getStringExtra(RuntimeEnvironment.getApplication().getString(com.graphnethealth.mygmphr.R.string.notification_title_key)));
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
    }
}
