/*
 * Robolectric tests that drive the portal's login screen against a PortalServer and check which
 * screen or dialog each sign-in path ends on: a repeat sign-in with the stored id and a biometric
 * prompt, an id whose record fails to load, device verification from a scanned code, and a network
 * loss on the PIN screen. Each test builds its server through AppStart and signs in through
 * SignIn. The looper is paused, so every step that waits on the app polls with ScreenText.await.
 * reLogin, shown and device are the helpers the tests share.
 */
package com.belbemex.patientportal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.helpers.InstallationId;
import com.belbemex.core.views.containers.HubLayoutView;
import com.belbemex.patientportal.helpers.PatientLoginHelper;
import com.belbemex.patientportal.models.CompositeId;
import com.belbemex.patientportal.ui.OAuthLoginDialogFragment;
import com.belbemex.patientportal.ui.PatientLoginActivity;
import com.belbemex.patientportal.ui.PatientTileActivity;
import com.belbemex.patientportal.ui.PinActivity;
import com.belbemex.patientportal.ui.PortalLauncher;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.zxing.integration.android.IntentIntegrator;
import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import portalstub.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in past the identity provider: the portal's id check, device verification, a lost network. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginTest {

    @Test
    public void theStoredIdSignsInAgainWithoutTheNhsPage() throws Exception {
        // The server is kept in one variable because SignIn.nhs and AppStart.start must use the
        // same one, so the id the first sign-in stores is still there for the second.
        PortalServer server = AppStart.server();
        SignIn.nhs(server); // the first sign-in stores the composite id; the user chose biometrics
        PatientLoginActivity login = AppStart.start(server).get();
        // The first screen the re-login starts must be the tile home, reached through the
        // biometric prompt alone.
        assertEquals(PatientTileActivity.class.getName(), reLogin(login, R.id.btnNhsLogin).getComponent().getClassName());
        // No OAuthLoginDialogFragment may sit among the login screen's fragments, which shows the
        // identity provider's page was never opened.
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof OAuthLoginDialogFragment);
        }
    }

    @Test
    public void anIdWhoseRecordIsGoneShowsTheLoadErrorInsteadOfHome() throws Exception {
        // seed.json: Lee Moved's account names a record the portal no longer holds
        PatientLoginActivity login = AppStart.start(AppStart.server()).get();
        String id = "d4f6a8c0-2e4b-4d6f-8a0c-1e3b5d7f9a2c";
        // The same id is made the selected patient and used for the token request, so the portal
        // is asked for exactly the record that cannot be loaded.
        PatientLoginHelper.setSelectedPatient(new CompositeId(id, CompositeId.ProviderType.NHS));
        // Once a token arrives, the callback signs out and then relaunches the portal; that
        // relaunch is where the load error has to appear.
        PatientLoginHelper.requestTokenAsync(login, "portal", id, "PORTAL", new ApiTask.ResultCallback<String>() {
            @Override
            public void onSuccess(String token) {
                PatientLoginHelper.signOutAsync(login, token, () -> PortalLauncher.launchPortal(login));
            }
        });
        assertTrue(ScreenText.await(() -> ScreenText.of(login).contains("Error loading patient context"), 20000));
        // A null here means no screen was started at all, home included.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aDeviceAskedToVerifyIsVerifiedWithTheScannedCode() throws Exception {
        PortalServer server = AppStart.server();
        PatientTileActivity home = SignIn.signedIn(server);
        // Waits until the home hub has laid out its "My details" view, so the click below has
        // something to press.
        ScreenText.await(() -> HubDetailTest.within(home.getWindow().getDecorView(), HubLayoutView.class, "My details") != null, 20000);
        // From here the server asks devices to verify; the finally block sets the policy back even
        // when an assertion fails.
        server.devicePolicy("Verify");
        try {
            // the next call from home is refused (403, verify code): the app goes back to its login screen
            HubDetailTest.within(home.getWindow().getDecorView(), HubLayoutView.class, "My details").performClick();
            // A one-element array lets the await lambda store the intent it found, since a lambda
            // cannot assign a local variable.
            Intent[] relaunch = new Intent[1];
            ScreenText.await(() -> (relaunch[0] = shadowOf(home).getNextStartedActivity()) != null, 20000);
            // The login screen is built from the relaunch intent, so it starts with whatever the
            // app passed in it.
            PatientLoginActivity login = Robolectric.buildActivity(PatientLoginActivity.class, relaunch[0]).setup().get();
            assertTrue(ScreenText.of(login), ScreenText.await(() -> shown("requires verification"), 20000));

            // the administrator's QR code carries the device's verification code
            String deviceId = InstallationId.getInstallationId(login);
            // A scan result that is not this device's code has to be refused with its own message
            // first.
            shadowOf(login).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "000000"));
            assertTrue(ScreenText.await(() -> shown("Device can not be verified"), 20000));
            // The right code is read from the server's stored record for this installation id.
            Intent scanned = new Intent().putExtra("SCAN_RESULT", device(server, deviceId).path("VerificationCode").asText());
            shadowOf(login).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scanned);
            assertTrue(ScreenText.await(() -> shown("Device successfully registered"), 20000));
            assertTrue(device(server, deviceId).path("Verified").asBoolean());
        } finally {
            server.devicePolicy("Open");
        }
    }

    @Test
    public void losingTheNetworkOnThePinScreenRestartsTheApp() throws Exception {
        PatientLoginActivity login = SignIn.b2c(AppStart.server(), "sam.returning@example.org");
        PinActivity pin = PinTest.pinScreen(login);

        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // peek leaves the intent queued, so the get in the assertion below still returns it.
        ScreenText.await(() -> shadowOf(pin).peekNextStartedActivity() != null, 5000);
        assertEquals(PatientLoginActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Signs in again with the given button and answers the device's biometric prompt as the user
     * does; returns the screen this re-login starts (the app's list of started screens still holds
     * the first sign-in's).
     */
    static Intent reLogin(PatientLoginActivity login, int button) throws InterruptedException {
        // Emptied first so that the intent returned can only come from this click.
        shadowOf(login).clearNextStartedActivities();
        login.findViewById(button).performClick();
        ScreenText.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null, 20000);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Intent[] next = new Intent[1];
        // Started intents without a component are skipped; only an explicit screen start ends the
        // wait.
        ScreenText.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null && next[0].getComponent() != null, 20000);
        return next[0];
    }

    /** A dialog on screen (under others or on top) with the message. */
    private static boolean shown(String message) {
        // getShownDialogs also returns dismissed dialogs, so isShowing filters those out, and
        // dialogs without the platform message view are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView text = d.findViewById(android.R.id.message);
            if (d.isShowing() && text != null && text.getText().toString().contains(message)) return true;
        }
        return false;
    }

    private static JsonNode device(PortalServer server, String deviceId) {
        for (JsonNode d : server.stored("Devices")) {
            // Matches on the DeviceId field of each stored device; the method returns null when
            // none matches.
            if (deviceId.equals(d.path("DeviceId").asText())) return d;
        }
        return null;
    }
}
