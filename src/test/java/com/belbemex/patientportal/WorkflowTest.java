package com.belbemex.patientportal;

import android.app.Activity;

import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import com.fasterxml.jackson.databind.JsonNode;

import portalstub.PortalServer;

import static com.belbemex.patientportal.FormsTest.seizureForm;
import static com.belbemex.patientportal.FormsTest.showing;
import static com.belbemex.patientportal.FormsTest.shown;
import static com.belbemex.patientportal.FormsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Workflows run on a form's save, the legacy save's conflict merge, and its offline save. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WorkflowTest {

    /** The study's seizure report hub, where the seizure diary's on-save workflow files each entry. */
    static final String STUDY_REPORTS = "48333879-f236-5a28-ab44-24c6c2f2db20";

    static JsonNode studyReport(String type) {
        for (JsonNode d : AppStart.server().stored("HubData")) {
            if (STUDY_REPORTS.equals(d.path("HubId").asText()) && type.equals(FormsTest.value(d, "Seizure.Type"))) return d;
        }
        return null;
    }

    @Test
    public void savingASeizureRunsItsHubsWorkflowWhichIsRunAgainAfterItFailed() throws Exception {
        PortalServer server = AppStart.server();
        // the workflow's hub is out of service: its run fails
        server.serveHub(STUDY_REPORTS, false);
        Activity detail = seizureForm("9bc069bd-703e-54ae-8abe-bb0b5b6f5a02", null);
        assertTrue(shown(detail), showing(detail, "[AppCompatCheckBox on] Generalised"));
        shadowOf(detail).clickMenuItem(R.id.menuEditOptions);
        showing(detail, "Image import editable");
        tap(detail, "Unknown");
        shadowOf(detail).clickMenuItem(R.id.actionSave);
        assertTrue(shown(detail), showing(detail, "Scrap"));
        tap(detail, "Scrap");
        assertTrue(shown(detail), showing(detail, "Workflow Error") && showing(detail, "is out of service"));
        assertTrue(studyReport("Unknown") == null);
        server.serveHub(STUDY_REPORTS, true);
        tap(detail, "Retry");
        assertTrue(shown(detail), ScreenText.await(() -> studyReport("Unknown") != null, 10000));
        assertEquals(1, server.requests("Workflow/ReExecuteWorkflow"));
    }
}
