/*
 * Drives the epilepsy study screens from a signed-in session and checks what the PortalServer
 * stores afterwards. One test registers through the study's wizard and the other records a mood
 * and submits it. Both read the result back with latest, which scans the server's stored HubData
 * documents and keeps the last one whose HubId matches the schema asked for.
 */
package com.belbemex.patientportal;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.belbemex.patientportal.epilepsynet.mood.MoodRecorderActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import portalstub.PortalServer;

import static com.belbemex.patientportal.FormsTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EpilepsyStudyTest {

    /** The study's "patient" report schema in the stand-in's seed: where a registration is stored. */
    private static final String REGISTRATION_HUB = "9e55cf6c-563e-5307-a13b-740f8ea1abba";
    /**
     * Package-visible, unlike REGISTRATION_HUB. The mood test finds its submission under this
     * schema id through latest.
     */
    static final String MOOD_HUB = "5040b1ba-6327-5e41-8288-07dd56d024d5";

    @Test
    public void registrationWizardJoinsTheStudy() throws Exception {
        PortalServer server = AppStart.server();
        // the phone holds no registration and (the debug setting) does not fetch the portal's copy,
        // which another test may have stored: the study asks to register
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("patient_pref_key_disable_online_reg_check", true).commit();
        Activity home = StudySession.signIn(server);
        StudySession.join(home);
        // latest keeps the last match, so this registration is picked over any stored earlier
        // under the same schema.
        JsonNode stored = latest(server, REGISTRATION_HUB);
        assertNotNull(stored);
        assertEquals("AE", value(stored, "PatientInitials"));
        assertEquals("1980", value(stored, "PatientYearOfBirth"));
    }

    @Test
    public void moodReportIsSubmittedToTheStudy() throws Exception {
        PortalServer server = AppStart.server();
        Activity home = StudySession.participant(server);
        StudySession.follow(home, "internal:mood_recorder");
        Intent recorder = StudySession.next(home, MoodRecorderActivity.class, 20000);
        assertNotNull(recorder);
        // The recorder is built from the intent the home screen started, so it gets the extras the
        // app put on it.
        MoodRecorderActivity mood = Robolectric.buildActivity(MoodRecorderActivity.class, recorder).setup().get();
        mood.findViewById(R.id.btnNext).performClick();
        // Submit is only found once Next has moved the recorder on, so the test waits for it
        // before clicking.
        ScreenText.await(() -> mood.findViewById(R.id.btnSubmit) != null, 5000);
        mood.findViewById(R.id.btnSubmit).performClick();
        assertTrue(ScreenText.await(() -> latest(server, MOOD_HUB) != null, 30000));
        // latest is called again because the wait's lambda does not keep its result; with no mood
        // touched, Mood is expected to be stored as "0".
        assertEquals("0", value(latest(server, MOOD_HUB), "Mood"));
    }

    /** The last document the stand-in stores under the hub. */
    static JsonNode latest(PortalServer server, String hubId) {
        // Walks the whole list with no early exit, so the last match in storage order is returned,
        // or null when none matches; path avoids a null check for documents without a HubId.
        JsonNode found = null;
        for (JsonNode data : server.stored("HubData")) {
            if (hubId.equals(data.path("HubId").asText())) {
                found = data;
            }
        }
        return found;
    }
}
