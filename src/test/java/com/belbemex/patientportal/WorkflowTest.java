package com.belbemex.patientportal;

import android.app.Activity;

import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.helpers.editableform.EditableFormManager2;
import com.belbemex.core.helpers.persistence.entity.EditableForm;
import com.belbemex.core.helpers.persistence.entity.SimpleFileDBIndex;
import com.belbemex.core.models.base.DataValue;
import com.belbemex.core.models.hub.HubData;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.ui.CoreBaseActivity;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import unnamed.FileDataDatabase;
import unnamed.ServiceLocator;

import portalstub.PortalServer;

import static com.belbemex.patientportal.FormsTest.SEIZURES;
import static com.belbemex.patientportal.FormsTest.document;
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
        showing(detail, "Tap to add an image");
        tap(detail, "Unknown");
        shadowOf(detail).clickMenuItem(R.id.actionSave);
        assertTrue(shown(detail), showing(detail, "Save changes"));
        tap(detail, "Save changes");
        assertTrue(shown(detail), showing(detail, "Workflow Error") && showing(detail, "is out of service"));
        assertTrue(studyReport("Unknown") == null);
        server.serveHub(STUDY_REPORTS, true);
        tap(detail, "Retry");
        assertTrue(shown(detail), ScreenText.await(() -> studyReport("Unknown") != null, 10000));
        assertEquals(1, server.requests("Workflow/ReExecuteWorkflow"));
    }

    /** The document as the app reads it from the portal. */
    static HubData read(String id) {
        return JsonUtils.fromJson(document(id).toString(), HubData.class);
    }

    /** The document's values with one changed, as a form hands them to its save. */
    static List<DataValue> edited(HubData read, String path, String value) {
        List<DataValue> out = new ArrayList<>();
        for (DataValue v : read.getValues()) {
            DataValue copy = v.createCopy();
            if (path.equals(copy.getPath())) copy.setValue(value);
            out.add(copy);
        }
        return out;
    }

    /** The legacy save (EditableFormManager2, as the study's reports use it) on the form's screen, with its own result handling. */
    static void legacySave(Activity screen, HubData read, List<DataValue> values) {
        new EditableFormManager2((CoreBaseActivity) screen, SEIZURES, "Seizure diary", null, read).submitForm(values, false, false, null);
    }

    @Test
    public void aSaveOfADocumentChangedSinceItWasReadIsMergedFieldByFieldAndSaved() throws Exception {
        String id = "b39a8428-9a5f-5506-8a5f-b71acf12bc7b";
        Activity detail = seizureForm(id, null);
        assertTrue(shown(detail), showing(detail, "[AppCompatCheckBox on] Focal"));
        HubData read = read(id);
        // someone else saves the document first, with a new severity
        legacySave(detail, read(id), edited(read, "Seizure.Severity", "9"));
        assertTrue(ScreenText.await(() -> document(id).path("RevisionNumber").asInt() == 2, 10000));
        // this save of the copy read before (a new type) meets the change
        legacySave(detail, read, edited(read, "Seizure.Type", "Unknown"));
        assertTrue(shown(detail), showing(detail, "The document has been updated by the other user."));
        tap(detail, "OK");
        // the merge dialog shows the edit, the current and the previous revision field by field
        assertTrue(shown(detail), showing(detail, "Seizure diary") && showing(detail, "Unknown") && showing(detail, "9"));
        for (String choice : new String[] {"Unknown", "9", "Sleep loss", "2", "2024-02-03T21:15:00"}) tap(detail, choice);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        assertTrue(ScreenText.await(() -> document(id).path("RevisionNumber").asInt() == 3, 10000));
        JsonNode saved = document(id);
        assertTrue(saved.toString(), "Unknown".equals(FormsTest.value(saved, "Seizure.Type")) && "9".equals(FormsTest.value(saved, "Seizure.Severity"))
                && "Sleep loss".equals(FormsTest.value(saved, "Seizure.Triggers")));
    }

    @Test
    public void aSaveWithTheNetworkLostIsKeptOnTheDevice() throws Exception {
        String id = "95249fa8-c787-5c8e-a924-2b0cce0e2ac3";
        Activity detail = seizureForm(id, null);
        assertTrue(shown(detail), showing(detail, "[AppCompatCheckBox on] Focal"));
        HubData read = read(id);
        CommsTest.network(false);
        try {
            legacySave(detail, read, edited(read, "Seizure.Type", "Unknown"));
            // the form is kept in the user's file store under the patient
            String key = AuthSession.instance.getCurrentUserId() + ServiceLocator.getInstance().getCurrentPatient().getId();
            FileDataDatabase files = FileDataDatabase.getInstance(detail, AuthSession.instance.getCurrentUserId());
            assertTrue(ScreenText.await(() -> !files.getIndexes(key).isEmpty(), 10000));
            SimpleFileDBIndex index = files.getIndexes(key).get(0);
            EditableForm kept = files.read(index, EditableForm.class);
            assertEquals("Seizure diary", index.getSimpleData());
            String type = null;
            for (DataValue v : kept.editedHubData.getValues()) if ("Seizure.Type".equals(v.getPath())) type = v.getValue();
            assertEquals("Unknown", type);
        } finally {
            CommsTest.network(true);
        }
        assertEquals(0, AppStart.server().requests("Workflow/ExecuteWorkflow"));
    }
}
