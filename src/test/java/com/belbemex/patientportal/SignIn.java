package com.belbemex.patientportal;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.belbemex.patientportal.ui.OAuthLoginDialogFragment;
import com.belbemex.patientportal.ui.PatientLoginActivity;
import com.belbemex.patientportal.ui.PatientTileActivity;
import com.graphnethealth.mygmphr.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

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

        // where the device has biometrics the app asks about them first; the user confirms
        ScreenText.await(() -> home(login) != null || (ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()), 20000);
        if (home(login) == null && ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ScreenText.await(() -> home(login) != null, 30000);
        return home(login);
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
