package com.belbemex.patientportal;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.belbemex.patientportal.ui.AADB2CWVLoginActivity;
import com.belbemex.patientportal.ui.OAuthLoginDialogFragment;
import com.belbemex.patientportal.ui.PatientLoginActivity;
import com.belbemex.patientportal.ui.PatientTileActivity;
import com.graphnethealth.mygmphr.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import portalstub.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in session for tests of the screens behind sign-in: goes through the app's own NHS
 * login from its start (NHS button, the app's OAuth dialog, the stand-in's NHS login page handing
 * the code back through the redirect URI, token and composite id) as the seeded NHS user, whose
 * account is linked to the seeded patient.
 */
final class SignIn {

    private SignIn() {
    }

    /** Signs in with NHS login and returns the home screen that the app opens, set up. */
    static PatientTileActivity signedIn(PortalServer server) throws Exception {
        Intent home = nhs(server);
        if (home == null) {
            throw new IllegalStateException("NHS sign-in did not open the home screen");
        }
        return Robolectric.buildActivity(PatientTileActivity.class, home).setup().get();
    }

    /** Signs in with NHS login; returns the intent with which the login screen opens home, or null. */
    static Intent nhs(PortalServer server) throws Exception {
        PatientLoginActivity login = AppStart.start(server).get();
        login.findViewById(R.id.btnNhsLogin).performClick();
        WebView[] page = new WebView[1];
        ScreenText.await(() -> (page[0] = signInPage(login)) != null
                && shadowOf(page[0]).getLastLoadedUrl() != null, 20000);

        // the NHS login stand-in hands the code back through the app's redirect URI
        String redirect = SignInStandIn.redirectFor(server, shadowOf(page[0]).getLastLoadedUrl());
        shadowOf(page[0]).getWebViewClient().shouldOverrideUrlLoading(page[0], redirect);

        answerBiometricQuestion(() -> home(login) != null);
        ScreenText.await(() -> home(login) != null, 30000);
        return home(login);
    }

    /**
     * Signs in with Azure AD B2C as the stand-in's B2C user with the given email (null: its first
     * user): the B2C button, the app's B2C page, whose redirect hands back the id token, then the
     * portal token and composite id. Returns the login screen, which then opens the PIN screen.
     */
    static PatientLoginActivity b2c(PortalServer server, String email) throws Exception {
        PatientLoginActivity login = AppStart.start(server).get();
        login.findViewById(R.id.btnLogin).performClick();
        ShadowActivity shadowLogin = shadowOf(login);
        ScreenText.await(() -> shadowLogin.peekNextStartedActivityForResult() != null, 20000);
        ShadowActivity.IntentForResult signIn = shadowLogin.getNextStartedActivityForResult();

        AADB2CWVLoginActivity page = Robolectric.buildActivity(AADB2CWVLoginActivity.class, signIn.intent).setup().get();
        WebView web = page.findViewById(R.id.webView);
        String redirect = SignInStandIn.redirectFor(server, shadowOf(web).getLastLoadedUrl(), email);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        shadowLogin.receiveResult(signIn.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        answerBiometricQuestion(() -> shadowLogin.peekNextStartedActivityForResult() != null);
        ScreenText.await(() -> shadowLogin.peekNextStartedActivityForResult() != null, 20000);
        return login;
    }

    /** Where the device has biometrics the app asks about them before it goes on; the user confirms. */
    private static void answerBiometricQuestion(BooleanSupplier wentOn) throws InterruptedException {
        ScreenText.await(() -> wentOn.getAsBoolean() || (ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()), 20000);
        if (!wentOn.getAsBoolean() && ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    private static Intent home(PatientLoginActivity login) {
        Intent next = shadowOf(login).peekNextStartedActivity();
        // system screens the app asks for on the way (battery optimisation settings) are passed over
        while (next != null && next.getComponent() == null) {
            shadowOf(login).getNextStartedActivity();
            next = shadowOf(login).peekNextStartedActivity();
        }
        return next != null && PatientTileActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
    }

    private static WebView signInPage(PatientLoginActivity login) {
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof OAuthLoginDialogFragment) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (child.getView() instanceof WebView) {
                        return (WebView) child.getView();
                    }
                }
            }
        }
        return null;
    }
}
