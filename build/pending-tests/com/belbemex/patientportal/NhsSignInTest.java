package com.belbemex.patientportal;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.belbemex.patientportal.ui.OAuthLoginDialogFragment;
import com.belbemex.patientportal.ui.PatientLoginActivity;
import com.belbemex.patientportal.ui.PatientTileActivity;
import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowWebView;

import portalstub.PortalServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NhsSignInTest {

    @Test
    public void nhsSignInOpensTheHomeScreen() throws Exception {
        PortalServer server = AppStart.server();
        PatientLoginActivity login = AppStart.start(server).get();
        login.findViewById(R.id.btnNhsLogin).performClick();
        WebView[] page = new WebView[1];
        ScreenText.await(() -> (page[0] = signInPage(login)) != null
                && shadowOf(page[0]).getLastLoadedUrl() != null, 20000);

        // the NHS login stand-in hands the code back through the app's redirect URI
        String redirect = SignInStandIn.redirectFor(server, shadowOf(page[0]).getLastLoadedUrl());
        ShadowWebView web = shadowOf(page[0]);
        web.getWebViewClient().shouldOverrideUrlLoading(page[0], redirect);

        assertTrue(ScreenText.await(() -> {
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && PatientTileActivity.class.getName().equals(next.getComponent().getClassName());
        }, 30000));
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
