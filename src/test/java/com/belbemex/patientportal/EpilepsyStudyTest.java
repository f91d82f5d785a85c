package com.belbemex.patientportal;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.belbemex.patientportal.epilepsynet.manager.EpilepsyManagerActivity;
import com.belbemex.patientportal.epilepsynet.registration.EpilepsyRegistrationActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import portalstub.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EpilepsyStudyTest {

    /** The study's "patient" report schema in the stand-in's seed: where a registration is stored. */
    private static final String REGISTRATION_HUB = "9e55cf6c-563e-5307-a13b-740f8ea1abba";

    @Test
    public void registrationWizardJoinsTheStudy() throws Exception {
        PortalServer server = AppStart.server();
        Activity home = StudySession.signIn(server);
        StudySession.follow(home, "internal:epilepsy");
        Intent wizard = StudySession.next(home, EpilepsyRegistrationActivity.class, 20000);
        assertNotNull(wizard);
        EpilepsyRegistrationActivity registration = Robolectric.buildActivity(EpilepsyRegistrationActivity.class, wizard).setup().get();
        Button next = registration.findViewById(R.id.btnNext);
        // welcome, terms (agree), your details (filled from the record), seizure types, medication (join)
        for (int page = 0; page < 5; page++) {
            ScreenText.await(() -> false, 200);
            next.performClick();
        }
        Intent manager = StudySession.next(registration, EpilepsyManagerActivity.class, 30000);
        assertNotNull(ScreenText.of(registration), manager);
        JsonNode stored = registrationOnServer(server);
        assertNotNull(stored);
        assertEquals("AE", value(stored, "PatientInitials"));
        assertEquals("1980", value(stored, "PatientYearOfBirth"));
    }

    private static JsonNode registrationOnServer(PortalServer server) {
        for (JsonNode data : server.stored("HubData")) {
            if (REGISTRATION_HUB.equals(data.path("HubId").asText())) {
                return data;
            }
        }
        return null;
    }

    private static String value(JsonNode data, String path) {
        for (JsonNode v : data.path("Values")) {
            if (path.equals(v.path("Path").asText())) {
                return v.path("Value").asText();
            }
        }
        return null;
    }
}
