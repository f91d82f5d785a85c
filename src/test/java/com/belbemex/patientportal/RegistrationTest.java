/*
 * Registers the signed-in patient through the "Connect your record" hub, in both the V2 form and
 * the V3 form with identity proof. Each test then checks the server's stored Registrations rather
 * than only the screen. registered is the shared check: an email counts when a record carries it
 * and is not marked Deleted. registerV2 fills and submits the V2 form without asserting, so the
 * resend tests can reuse it. Those tests then change server state, by withdrawing the registration
 * or pairing it with its code, before pressing a resend button. They check the message shown or
 * the number of requests the server received.
 */
package com.belbemex.patientportal;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.belbemex.core.communication.api.portal.RemoveRegistration;
import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ServiceLocator;

import static com.belbemex.patientportal.HubDetailTest.openTile;
import static com.belbemex.patientportal.HubDetailTest.signedIn;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Portal registration V2 and V3 from the "Connect your record" hub, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RegistrationTest {

    @Test
    public void registrationV2SendsTheEmailedRegistration() throws Exception {
        // The screen dump is the assertion message, so a failure shows what the hub displayed.
        Activity hub = registerV2(signedIn().get());
        assertTrue(ScreenText.of(hub), registered("alice.new@example.org"));
    }

    @Test
    public void registrationV3SendsTheVerifiedRegistration() throws Exception {
        // The hub is opened with the text it is expected to show for an existing registration,
        // which is awaiting its verification code.
        Activity hub = openTile(signedIn().get(), "Connect your record", "Verification code sent").get();
        // the seeded registration is removed first (deregister), which brings up the form
        hub.findViewById(R.id.btnDeregister).performClick();
        // Deregistering asks for confirmation; the positive button confirms it.
        ScreenText.await(() -> ShadowDialog.getLatestDialog() != null, 5000);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait's result is ignored; the assertion below repeats the check so that a timeout
        // fails with the screen dump as the message.
        ScreenText.await(() -> hub.findViewById(R.id.llRegistration).isShown(), 20000);
        assertTrue(ScreenText.of(hub), hub.findViewById(R.id.llRegistration).isShown());
        ((CheckBox) hub.findViewById(R.id.cbDetailsCorrect)).setChecked(true);
        // the ID-document way shows its inputs, which the vouch way hides
        RadioButton idDocument = hub.findViewById(R.id.rbtnIdDocument);
        // The way of proving identity is switched to ID document, then vouch, then back, to check
        // that the ID number input is shown only for the ID document way. The form is left on ID
        // document for submission.
        idDocument.setChecked(true);
        assertTrue(hub.findViewById(R.id.etIdNumber).isShown());
        ((RadioButton) hub.findViewById(R.id.rbtnVouch)).setChecked(true);
        assertFalse(hub.findViewById(R.id.etIdNumber).isShown());
        idDocument.setChecked(true);
        ((Spinner) hub.findViewById(R.id.spnIdentityProof)).setSelection(1); // Passport
        ((EditText) hub.findViewById(R.id.etIdNumber)).setText("P1234567");
        ((EditText) hub.findViewById(R.id.etSeenByName)).setText("Dr Nurse");
        ((EditText) hub.findViewById(R.id.etSeenByRole)).setText("Epilepsy nurse");
        ((CheckBox) hub.findViewById(R.id.cbSeenConfirm)).setChecked(true);
        ((EditText) hub.findViewById(R.id.etPhone)).setText("07700 900999");
        ((EditText) hub.findViewById(R.id.etPhoneConfirm)).setText("07700 900999");
        ((EditText) hub.findViewById(R.id.etEmail)).setText("alice.v3@example.org");
        ((EditText) hub.findViewById(R.id.etEmailConfirm)).setText("alice.v3@example.org");
        ((CheckBox) hub.findViewById(R.id.cbAgreeDisclaimer)).setChecked(true);
        // The server is polled for a live registration with the V3 email; a timeout is reported by
        // the assertion that follows.
        hub.findViewById(R.id.btnRegister).performClick();
        ScreenText.await(() -> registered("alice.v3@example.org"), 20000);
        assertTrue(ScreenText.of(hub), registered("alice.v3@example.org"));
        // findValuesAsText collects IdentityProofDocumentId from every stored registration, so
        // this passes if any record carries the typed document number.
        assertTrue(AppStart.server().stored("Registrations").findValuesAsText("IdentityProofDocumentId").contains("P1234567"));
        // once registered, the form's fields hide
        assertTrue(ScreenText.await(() -> !hub.findViewById(R.id.etEmail).isShown(), 20000));
    }

    /** The V2 registration sent from the "Connect your record" hub with a new email address. */
    private static Activity registerV2(Activity home) throws Exception {
        // The hub is opened once it shows the patient's name, at which point the V2 form is on
        // screen.
        Activity hub = openTile(home, "Connect your record", "Alice Example").get();
        ((EditText) hub.findViewById(R.id.et_patient_email)).setText("alice.new@example.org");
        ((EditText) hub.findViewById(R.id.et_patient_email_confirm)).setText("alice.new@example.org");
        ((CheckBox) hub.findViewById(R.id.cb_details_correct)).setChecked(true);
        // After submitting, the method waits up to 20 seconds but does not assert. Callers decide
        // whether the registration must have arrived.
        hub.findViewById(R.id.btn_register).performClick();
        ScreenText.await(() -> registered("alice.new@example.org"), 20000);
        return hub;
    }

    /**
     * path yields a missing node rather than null for an absent field. asText then gives an empty
     * string and asBoolean gives false, so a record with no Deleted field counts as live.
     */
    private static boolean registered(String email) {
        for (com.fasterxml.jackson.databind.JsonNode r : AppStart.server().stored("Registrations")) {
            if (email.equals(r.path("EmailAddress").asText()) && !r.path("Deleted").asBoolean()) return true;
        }
        return false;
    }

    @Test
    public void aResendTheServerRefusesIsNotReportedAsSent() throws Exception {
        // The registration is removed on the server through a direct API call while the hub still
        // shows it as registered.
        Activity hub = registerV2(signedIn().get());
        // the registration is withdrawn meanwhile (as from another device), so the portal answers the resend unsuccessful
        CommsTest.run(new RemoveRegistration(ServiceLocator.getPatientSession().getPatientContexts()));
        // Resending now gets an unsuccessful answer from the portal, and the hub must report the
        // failure rather than success.
        hub.findViewById(R.id.btn_resend_email).performClick();
        assertTrue(ScreenText.of(hub), ScreenText.await(() -> ScreenText.of(hub).contains("Unable to resend the confirmation email"), 20000));
    }

    @Test
    public void registrationV2ResendsTheVerificationCode() throws Exception {
        // The home screen is kept, because pairing and reopening the tile both start from it.
        Activity home = signedIn().get();
        registerV2(home);
        // paired with its code, the registration is authorised and waits for the verification code
        String code = null;
        // The code is taken from the last stored registration with this email; it stays null if
        // none matches.
        for (com.fasterxml.jackson.databind.JsonNode r : AppStart.server().stored("Registrations")) {
            if ("alice.new@example.org".equals(r.path("EmailAddress").asText())) code = r.path("Code").asText();
        }
        LettersTest.pair(home, code);
        // The empty loop takes every activity started during pairing off the queue, so the tile
        // below is opened from a clean queue.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the screens started on the way
        }
        Activity verify = openTile(home, "Connect your record", "Alice Example").get();
        // The resend-code button is clicked only once enabled; the wait's outcome is not checked.
        ScreenText.await(() -> verify.findViewById(R.id.btn_resend_code).isEnabled(), 20000);
        // the resend-code button of the verification step sends a new code
        verify.findViewById(R.id.btn_resend_code).performClick();
        // Exactly one SendCodeConfirmationEmail request must reach the server: none means the
        // click sent nothing, and two means it was sent twice.
        assertTrue(ScreenText.of(verify), ScreenText.await(() -> AppStart.server().requests("Portal/SendCodeConfirmationEmail") == 1, 20000));
    }
}
