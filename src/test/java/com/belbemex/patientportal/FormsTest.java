/*
 * Helpers and tests for the seizure diary form, driven through the app's own screens against the
 * PortalServer. form waits for the home tiles, asks the app's settings to open an EditableForm and
 * builds the PatientDetailNormalActivity that gets started; newSeizure builds on it to create a
 * fresh draft. tap and shown look at the latest popup as well as the screen, and tap also checks
 * the latest dialog, so menu choices and confirmations are reached the same way as form rows.
 * draft, document and value search the server's stored HubData JSON by a draft's value, by id and
 * by value path; the other test classes import these helpers.
 */
package com.belbemex.patientportal;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import com.belbemex.core.helpers.persistence.entity.EditableForm;
import com.belbemex.core.models.hub.HubData;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.patientportal.ui.PatientDetailNormalActivity;
import com.fasterxml.jackson.databind.JsonNode;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FormsTest {

    /**
     * Schema id of the seizure diary; form sets it on every EditableForm it opens.
     */
    static final String SEIZURES = "1232dbd7-fbd9-537d-92d8-63113d1dba1d";

    /** The screen of the given kind that the app opens from the given one, set up. */
    static <T extends Activity> T opened(Activity from, Class<T> kind) throws Exception {
        // Builds the activity from the intent StudySession.next finds for that class within 20000
        // and runs it through setup() to the resumed state.
        return Robolectric.buildActivity(kind, StudySession.next(from, kind, 20000)).setup().get();
    }

    /** The seizure diary's form, opened as the app opens a form (the drafts list does so), on the given document. */
    static Activity seizureForm(String documentId, HubData edited) throws Exception {
        // Each call goes through SignIn.signedIn before the form is opened.
        return form(SignIn.signedIn(AppStart.server()), documentId, edited);
    }

    /** As seizureForm, from the given home screen. */
    static Activity form(Activity home, String documentId, HubData edited) throws Exception {
        // the home screen's tiles fill the hub view cache that the form's collection is read through
        ScreenText.await(() -> ScreenText.of(home).contains("Seizure diary"), 20000);
        // The condition never holds, so this waits out the full 2000 before the form is opened.
        ScreenText.await(() -> false, 2000);
        // The tests pass either a document id with null, to open a stored document, or a null id
        // with a fresh HubData, to create one.
        EditableForm form = new EditableForm();
        form.hubSchemaId = SEIZURES;
        form.rootHubName = "Seizure diary";
        form.dataId = documentId;
        form.editedHubData = edited;
        while (shadowOf(home).getNextStartedActivity() != null) ;
        ((CoreBaseActivity) home).getAppSettings().openForm((CoreBaseActivity) home, form, 1202);
        // The loop above emptied the shadow's queue of started intents, so the intent found is the
        // one openForm starts.
        return opened(home, PatientDetailNormalActivity.class);
    }

    /** A new seizure diary entry, created in its form as the app opens it. */
    static Activity newSeizure() throws Exception {
        HubData fresh = new HubData();
        fresh.setHubId(SEIZURES);
        Activity detail = seizureForm(null, fresh);
        // A HubData with only its hub id set opens on the create prompt first.
        assertTrue(shown(detail), showing(detail, "Create a new Seizure diary"));
        // a created document is the patient's draft until it is published
        detail.findViewById(R.id.createDocumentButton).performClick();
        // Generalised appears once the created document's rows are built.
        assertTrue(shown(detail), showing(detail, "Generalised"));
        return detail;
    }

    /** Clicks the view showing the text, on the screen, its dialog or its popup menu. */
    static boolean tap(Activity screen, String text) {
        // Roots are tried in the order popup, dialog, screen, so an open menu or confirmation
        // takes the tap before a row behind it with the same label. Returns false when no root
        // shows the text.
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View[] roots = {popup != null && popup.isShowing() ? popup.getContentView() : null,
                dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null,
                screen.getWindow().getDecorView()};
        for (View root : roots) {
            View v = root == null ? null : HubDetailTest.find(root, text);
            // a list row's text is clicked through the row
            while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            // When no ancestor is clickable, the walk stops at the root view and performClick is
            // still called on it.
            if (v != null) return v.performClick();
        }
        return false;
    }

    /**
     * The screen's text, then, if the latest popup is showing, a "popup" line followed by each
     * TextView's text indented by two spaces. No dialog text is added here.
     */
    static String shown(Activity screen) {
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        StringBuilder out = new StringBuilder(ScreenText.of(screen));
        if (popup != null && popup.isShowing()) {
            out.append("popup\n");
            View v = popup.getContentView();
            collect(v, out);
        }
        return out.toString();
    }

    /**
     * Depth-first; a TextView that is also a ViewGroup is both listed and searched.
     */
    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView) out.append("  ").append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    static boolean showing(Activity screen, String text) throws InterruptedException {
        // The text is rebuilt on every poll for up to 10000, so views added while waiting count.
        return ScreenText.await(() -> shown(screen).contains(text), 10000);
    }

    /** A draft the stand-in holds with the given value. */
    static JsonNode draft(String patientValuePath, String value) {
        // The first stored document flagged IsDraft with a value at that path equal to the given
        // value, or null. With duplicates the earlier one in storage order wins, unlike
        // EpilepsyStudyTest.latest.
        for (JsonNode d : AppStart.server().stored("HubData")) {
            if (!d.path("IsDraft").asBoolean()) continue;
            for (JsonNode v : d.path("Values")) {
                if (patientValuePath.equals(v.path("Path").asText()) && value.equals(v.path("Value").asText())) return d;
            }
        }
        return null;
    }

    /**
     * The first stored document with that Id, or null; draftIsDiscarded relies on that null after
     * a discard.
     */
    static JsonNode document(String id) {
        for (JsonNode d : AppStart.server().stored("HubData")) {
            if (id.equals(d.path("Id").asText())) return d;
        }
        return null;
    }

    /**
     * The value text at the first matching path, or null when the document has no value at that
     * path.
     */
    static String value(JsonNode document, String path) {
        for (JsonNode v : document.path("Values")) {
            if (path.equals(v.path("Path").asText())) return v.path("Value").asText();
        }
        return null;
    }

    @Test
    public void seizureFormShowsItsRowsWithTheDocumentsValues() throws Exception {
        Activity detail = seizureForm("b39a8428-9a5f-5506-8a5f-b71acf12bc7b", null);
        // the form's components are built off the main thread
        assertTrue(shown(detail), showing(detail, "[AppCompatCheckBox on] Focal") && showing(detail, "[AppCompatCheckBox on] Sleep loss"));
    }

    @Test
    public void newSeizureIsCreatedAndSavedAsDraft() throws Exception {
        Activity detail = newSeizure();
        tap(detail, "Generalised");
        shadowOf(detail).clickMenuItem(R.id.actionSave);
        assertTrue(shown(detail), showing(detail, "Save and Exit"));
        tap(detail, "Save and Exit");
        ScreenText.await(() -> draft("Seizure.Type", "Generalised") != null, 10000);
        JsonNode draft = draft("Seizure.Type", "Generalised");
        // Once saved, the draft is no longer flagged IsNewObject.
        assertTrue(String.valueOf(draft), draft != null && !draft.path("IsNewObject").asBoolean());
    }

    @Test
    public void publishingWithoutTheRequiredDateIsRefusedWithTheFormsMessage() throws Exception {
        Activity detail = newSeizure();
        tap(detail, "Focal");
        shadowOf(detail).clickMenuItem(R.id.actionSave);
        assertTrue(shown(detail), showing(detail, "Publish Document"));
        tap(detail, "Publish Document");
        // The publish choice is confirmed with Save changes, and only then is the required-date
        // message checked.
        assertTrue(shown(detail), showing(detail, "Save changes"));
        tap(detail, "Save changes");
        assertTrue(shown(detail), showing(detail, "Enter when the seizure happened."));
    }

    @Test
    public void publishedSeizureIsEditedAndSavedAsItsNextRevision() throws Exception {
        String id = "9bc069bd-703e-54ae-8abe-bb0b5b6f5a02";
        Activity detail = seizureForm(id, null);
        assertTrue(shown(detail), showing(detail, "[AppCompatCheckBox on] Generalised"));
        shadowOf(detail).clickMenuItem(R.id.menuEditOptions);
        // editing takes the document's lock
        assertTrue(shown(detail), ScreenText.await(() -> !document(id).path("LockedBy").isNull(), 10000));
        // The result is not checked; the wait gives edit mode time to show the image field before
        // Unknown is tapped.
        showing(detail, "Tap to add an image");
        tap(detail, "Unknown");
        shadowOf(detail).clickMenuItem(R.id.actionSave);
        assertTrue(shown(detail), showing(detail, "Save changes"));
        tap(detail, "Save changes");
        // The save is done when RevisionNumber reads 2; the lock is then expected to be released
        // and the document not to be a draft.
        assertTrue(shown(detail), ScreenText.await(() -> document(id).path("RevisionNumber").asInt() == 2, 10000));
        JsonNode saved = document(id);
        assertTrue(saved.toString(), "Unknown".equals(value(saved, "Seizure.Type")) && saved.path("LockedBy").isNull() && !saved.path("IsDraft").asBoolean());
    }

    @Test
    public void draftIsDiscarded() throws Exception {
        String id = "d4e22a44-5dd2-5cf6-90c6-369709368b82";
        Activity detail = seizureForm(id, null);
        assertTrue(shown(detail), showing(detail, "Generalised"));
        shadowOf(detail).clickMenuItem(R.id.menuEformControl);
        assertTrue(shown(detail), showing(detail, "Discard draft"));
        tap(detail, "Discard draft");
        // it asks first
        assertTrue(shown(detail), showing(detail, "Are you sure you want to discard the draft?"));
        // The confirmation carries the same label, and tap tries the dialog before the screen, so
        // this reaches the confirm button.
        tap(detail, "Discard draft");
        // The document must be gone from storage and the form finishing.
        assertTrue(ScreenText.await(() -> document(id) == null && detail.isFinishing(), 10000));
    }

    @Test
    public void editingLocksTheDocumentAndLeavingUnlocksIt() throws Exception {
        String id = "b39a8428-9a5f-5506-8a5f-b71acf12bc7b";
        Activity detail = seizureForm(id, null);
        assertTrue(shown(detail), showing(detail, "[AppCompatCheckBox on] Focal"));
        shadowOf(detail).clickMenuItem(R.id.menuEditOptions);
        assertTrue(shown(detail), ScreenText.await(() -> !document(id).path("LockedBy").isNull(), 10000));
        showing(detail, "Tap to add an image");
        detail.onBackPressed();
        assertTrue(shown(detail), ScreenText.await(() -> document(id).path("LockedBy").isNull(), 10000));
    }

    @Test
    public void publishedSeizureIsRedactedAndUnredacted() throws Exception {
        String id = "95249fa8-c787-5c8e-a924-2b0cce0e2ac3";
        Activity detail = seizureForm(id, null);
        assertTrue(shown(detail), showing(detail, "[AppCompatCheckBox on] Focal"));
        shadowOf(detail).clickMenuItem(R.id.menuEformControl);
        assertTrue(shown(detail), showing(detail, "Redact Document"));
        tap(detail, "Redact Document");
        assertTrue(shown(detail), showing(detail, "Redact this document"));
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.redactReason)).setText("Entered twice");
        // The reason typed into the dialog is what the server should hold as RedactedReason.
        tap(detail, "Redact");
        assertTrue(shown(detail), ScreenText.await(() -> document(id).path("IsRedacted").asBoolean(), 10000));
        assertTrue("Entered twice".equals(document(id).path("RedactedReason").asText()));
        // listed with its reason among the redacted forms, as the control centre's redacted button opens them
        com.belbemex.core.ui.editableform.DraftManagerActivity.start(detail, 1);
        // opened is given detail because the list is started from the form.
        Activity redacted = opened(detail, com.belbemex.core.ui.editableform.DraftManagerActivity.class);
        assertTrue(ScreenText.of(redacted), ScreenText.await(() -> ScreenText.of(redacted).contains("Entered twice"), 20000));
        // The unredact item is chosen on the form, which is still open behind the list.
        shadowOf(detail).clickMenuItem(R.id.menuUnredact);
        assertTrue(shown(detail), showing(detail, "Are you sure you want to unredact the document?"));
        tap(detail, "Unredact Document");
        assertTrue(shown(detail), ScreenText.await(() -> !document(id).path("IsRedacted").asBoolean(), 10000));
    }

    @Test
    public void revisionsAreListedAndOneOpens() throws Exception {
        String id = "b39a8428-9a5f-5506-8a5f-b71acf12bc7b";
        Activity detail = seizureForm(id, null);
        assertTrue(shown(detail), showing(detail, "[AppCompatCheckBox on] Focal"));
        shadowOf(detail).clickMenuItem(R.id.menuRevision);
        Activity revisions = opened(detail, com.belbemex.core.ui.editableform.RevisionActivity.class);
        assertTrue(ScreenText.of(revisions), ScreenText.await(() -> ScreenText.of(revisions).contains("Updated by"), 10000));
        // getChildAt(0) is the first laid-out row of the revisions list.
        View item = ((androidx.recyclerview.widget.RecyclerView) revisions.findViewById(R.id.rvRevisions)).getChildAt(0);
        item.performClick();
        Activity revision = opened(revisions, com.belbemex.core.ui.editableform.RevisionDocumentActivity.class);
        assertTrue(ScreenText.of(revision), ScreenText.await(() -> ScreenText.of(revision).contains("[AppCompatCheckBox on] Focal"), 10000));
    }

    @Test
    public void draftsAreListedAndOneOpensInItsForm() throws Exception {
        Activity detail = newSeizure();
        // as the control centre's drafts button does
        com.belbemex.core.ui.editableform.DraftManagerActivity.start(detail, 0);
        Activity drafts = opened(detail, com.belbemex.core.ui.editableform.DraftManagerActivity.class);
        assertTrue(ScreenText.of(drafts), ScreenText.await(() -> ScreenText.of(drafts).contains("Seizure diary"), 20000));
        tap(drafts, "Seizure diary");
        Activity form = opened(drafts, PatientDetailNormalActivity.class);
        // The draft newSeizure created is the one listed, and it opens with the (DRAFT) title.
        assertTrue(shown(form), showing(form, "Seizure diary (DRAFT)") && showing(form, "Generalised"));
    }

    @Test
    public void signatureIsDrawnAndSavedWithTheDocument() throws Exception {
        Activity detail = newSeizure();
        tap(detail, "Unknown");
        View pad = detail.findViewById(R.id.signature_pad);
        // A down, a move and an up over 40 ms draw one stroke from (10,10) through (40,30) to
        // (80,50).
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_MOVE, 40, 30, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 40, android.view.MotionEvent.ACTION_UP, 80, 50, 0));
        shadowOf(detail).clickMenuItem(R.id.actionSave);
        assertTrue(shown(detail), showing(detail, "Save and Exit"));
        tap(detail, "Save and Exit");
        // the drawing is kept as a PNG image, Base64-encoded
        assertTrue(ScreenText.await(() -> draft("Seizure.Type", "Unknown") != null, 10000));
        String signature = value(draft("Seizure.Type", "Unknown"), "Seizure.Signature");
        // Flag 0 is Base64.DEFAULT; byte 1 of a PNG signature is 'P', so the decoded bytes are
        // checked to start like a PNG.
        assertTrue(String.valueOf(signature), signature != null && android.util.Base64.decode(signature, 0)[1] == 'P');
    }
}
