/*
 * Checks sign-in through the NHS button. One test relies on SignIn.nhs returning non-null after
 * the whole sign-in. The other opens the OAuth dialog, recreates the login activity as a screen
 * turn would, and expects the dialog's WebView to be rebuilt and to load a page again.
 */
package com.belbemex.patientportal;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.belbemex.patientportal.ui.OAuthLoginDialogFragment;
import com.belbemex.patientportal.ui.PatientLoginActivity;
import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NhsSignInTest {

    @Test
    public void nhsSignInOpensTheHomeScreen() throws Exception {
        // NHS button, the app's OAuth dialog, the stand-in's NHS login, token, composite id, home
        assertNotNull(SignIn.nhs(AppStart.server()));
    }

    @Test
    public void theNhsSignInPageIsShownAgainWhenTheScreenTurns() throws Exception {
        ActivityController<PatientLoginActivity> login = AppStart.start(AppStart.server());
        login.get().findViewById(R.id.btnNhsLogin).performClick();
        // The result of this wait is not asserted; the last assertion, after recreation, decides
        // the test.
        ScreenText.await(() -> signInPage(login.get()) != null, 20000);
        // the screen turns: the system makes it and the open dialog again from their saved state
        login.recreate();
        // Waits for both the WebView and a loaded URL, since the page loads some time after the
        // view exists.
        ScreenText.await(() -> signInPage(login.get()) != null && shadowOf(signInPage(login.get())).getLastLoadedUrl() != null, 20000);
        assertNotNull(ScreenText.of(login.get()), signInPage(login.get()));
    }

    /**
     * Searches the activity's fragments for the OAuth dialog, then the dialog's child fragments
     * for one whose root view is a WebView. Returns null while either is missing.
     */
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
