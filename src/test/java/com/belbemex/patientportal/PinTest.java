/*
 * Drives the PIN screen that follows a B2C sign-in for a returning account, through a wrong then
 * right PIN, three wrong PINs, and a reset. Each test gets its own portal server and signs in. It
 * then builds the PinActivity from the intent the login screen started for a result. The test
 * types into the PIN field and checks both what the screen shows and the server's stored account.
 * The looper is paused and answers arrive from other threads, so every check polls through
 * ScreenText.await. account reads the server's copy of the account, so PinFailures and Pin are
 * checked where the portal keeps them.
 */
package com.belbemex.patientportal;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belbemex.patientportal.ui.AADB2CWVLoginActivity;
import com.belbemex.patientportal.ui.PatientLoginActivity;
import com.belbemex.patientportal.ui.PatientTileActivity;
import com.belbemex.patientportal.ui.PinActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import portalstub.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A returning B2C user, whose account has a PIN: the app asks for it after sign-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PinTest {

    /**
     * The server's failure count is read twice: it must be 1 after the wrong PIN and back to 0
     * once the right one is accepted.
     */
    @Test
    public void aWrongPinCountsTheRightOneOpensHomeAndTheStoredIdSignsInAgain() throws Exception {
        PortalServer server = AppStart.server();
        PatientLoginActivity login = SignIn.b2c(server, "sam.returning@example.org");
        PinActivity pin = pinScreen(login);
        EditText field = pin.findViewById(R.id.etPin);
        TextView status = pin.findViewById(R.id.tvPinStatus);

        // No button is pressed; the test relies on setting the four digits to start the check.
        field.setText("1111");
        // The status line is expected to appear only after the server has answered the wrong PIN,
        // so the test waits up to 20 seconds for it to become visible.
        assertTrue(ScreenText.await(() -> status.getVisibility() == View.VISIBLE, 20000));
        assertTrue(status.getText().toString(), status.getText().toString().contains("attempts left"));
        assertEquals(1, account(server, "b2c-8a2d6f13").path("PinFailures").asInt());

        field.setText("2468");
        // opensHome only peeks at the started intent, so the intent is still queued when the
        // re-login below runs.
        assertTrue(opensHome(pin));
        assertEquals(0, account(server, "b2c-8a2d6f13").path("PinFailures").asInt());

        // signing in again on this device: the stored composite id skips the B2C page, and the
        // device's biometrics, which the user chose at the first sign-in, stand for the PIN
        assertEquals(PatientTileActivity.class.getName(), LoginTest.reLogin(login, R.id.btnLogin).getComponent().getClassName());
    }

    @Test
    public void threeWrongPinsLockThePin() throws Exception {
        PortalServer server = AppStart.server();
        PinActivity pin = pinScreen(SignIn.b2c(server, "kim.locked@example.org"));
        EditText field = pin.findViewById(R.id.etPin);
        for (String wrong : new String[]{"1111", "2222", "3333"}) {
            // Each wrong PIN is typed only once the field is enabled again. The wait's result is
            // ignored, so after 20 seconds the next text is set anyway.
            ScreenText.await(field::isEnabled, 20000);
            field.setText(wrong);
        }

        // The lock is reported in an androidx AlertDialog. The wait checks both that it is the
        // latest dialog and that it is still showing, so an earlier dismissed dialog does not
        // count.
        assertTrue(ScreenText.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 20000));
        assertTrue(ScreenText.of(pin).contains("Passcode locked"));
        // After the lock, the stored account must have no Pin, either absent or null.
        assertFalse(account(server, "b2c-19f5a0d4").hasNonNull("Pin"));
    }

    @Test
    public void resetClearsThePinAndStartsSignInAgain() throws Exception {
        PortalServer server = AppStart.server();
        PatientLoginActivity login = SignIn.b2c(server, "robin.forgetful@example.org");
        // The started-for-result entry is kept rather than taken through pinScreen, because its
        // intent is needed later to route the PIN screen's result back to the login screen.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        PinActivity pin = Robolectric.buildActivity(PinActivity.class, asked.intent).setup().get();

        // Reset asks for confirmation first; the test confirms with the dialog's negative button.
        pin.findViewById(R.id.btnPinReset).performClick();
        ScreenText.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The PIN screen finishes itself once the reset has gone through; the server's account has
        // lost its Pin by then.
        assertTrue(ScreenText.await(pin::isFinishing, 20000));
        assertFalse(account(server, "b2c-c7e04b92").hasNonNull("Pin"));

        // back on the login screen the B2C sign-in opens again
        shadowOf(login).receiveResult(asked.intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        // With the PIN screen's result delivered, the login screen's next started-for-result
        // activity must be the B2C web sign-in.
        ShadowActivity.IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(AADB2CWVLoginActivity.class.getName(), next.intent.getComponent().getClassName());
    }

    /** Whether the PIN screen opens home, once it does. */
    static boolean opensHome(PinActivity pin) throws InterruptedException {
        // Polls for up to 30 seconds for a started intent naming PatientTileActivity. It returns
        // false if none appears or another screen was started.
        return ScreenText.await(() -> {
            Intent home = shadowOf(pin).peekNextStartedActivity();
            return home != null && PatientTileActivity.class.getName().equals(home.getComponent().getClassName());
        }, 30000);
    }

    /** The PIN screen that the login screen asks for, set up. */
    static PinActivity pinScreen(PatientLoginActivity login) {
        // This takes the next started-for-result intent off the queue and fails the test unless it
        // names PinActivity. The activity is then built and taken through create, start and
        // resume.
        Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(PinActivity.class.getName(), asked.getComponent().getClassName());
        return Robolectric.buildActivity(PinActivity.class, asked).setup().get();
    }

    /**
     * Scans the server's stored accounts and returns the first whose Subject matches. It returns
     * null when none does.
     */
    static JsonNode account(PortalServer server, String subject) {
        for (JsonNode a : server.stored("Accounts")) {
            if (subject.equals(a.path("Subject").asText())) return a;
        }
        return null;
    }
}
