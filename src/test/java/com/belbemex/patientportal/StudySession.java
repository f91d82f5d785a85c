package com.belbemex.patientportal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.patientportal.ui.OAuthLoginDialogFragment;
import com.belbemex.patientportal.ui.PatientLoginActivity;
import com.belbemex.patientportal.ui.PatientTileActivity;
import com.graphnethealth.mygmphr.R;

import org.robolectric.shadows.ShadowDialog;

import portalstub.PortalServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in session for the study's jobs: the NHS sign-in as the login screen runs it (its OAuth
 * page, the stand-in's redirect with the code, the app's token request and launch), then the home
 * screen that the launch opens; the study's internal links are then followed as a tile's link does.
 */
final class StudySession {

    private StudySession() {
    }

    static Activity signIn(PortalServer server) throws Exception {
        PatientLoginActivity login = AppStart.start(server).get();
        login.findViewById(R.id.btnNhsLogin).performClick();
        WebView[] page = new WebView[1];
        assertTrue(ScreenText.await(() -> (page[0] = signInPage(login)) != null
                && shadowOf(page[0]).getLastLoadedUrl() != null, 20000));
        String redirect = SignInStandIn.redirectFor(server, shadowOf(page[0]).getLastLoadedUrl());
        shadowOf(page[0]).getWebViewClient().shouldOverrideUrlLoading(page[0], redirect);
        // with biometrics on the device, the app asks whether to use them from now on
        assertTrue(ScreenText.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 30000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent home = next(login, PatientTileActivity.class, 60000);
        assertNotNull(ScreenText.of(login), home);
        // the home screen itself is the home job's; the study's links are followed from the
        // signed-in app's current screen
        return login;
    }

    /** Follows an internal link ("internal:epilepsy") as a hyperlink on a tile does. */
    static void follow(Activity from, String link) {
        CoreApplication.getInstance().getActivityNavigator().openUrl(from, link, false);
    }

    /** The next activity of the given class that the activity starts, once it does. */
    static Intent next(Activity from, Class<? extends Activity> kind, long timeoutMillis) throws InterruptedException {
        Intent[] found = new Intent[1];
        ScreenText.await(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && kind.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, timeoutMillis);
        return found[0];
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
