package com.belbemex.patientportal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.belbemex.patientportal.ui.AADB2CWVLoginActivity;
import com.belbemex.patientportal.ui.PatientLoginActivity;
import com.belbemex.patientportal.ui.PinActivity;
import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.Map;

import portalstub.PortalServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class B2cSignInTest {

    @Test
    public void b2cSignInOfANewAccountAsksForANewPin() throws Exception {
        PortalServer server = AppStart.server();
        PatientLoginActivity login = AppStart.start(server).get();
        login.findViewById(R.id.btnLogin).performClick();
        ShadowActivity shadowLogin = shadowOf(login);
        ScreenText.await(() -> shadowLogin.peekNextStartedActivityForResult() != null, 20000);
        ShadowActivity.IntentForResult signIn = shadowLogin.getNextStartedActivityForResult();

        // the B2C sign-in page runs in the app's own WebView activity; the stand-in hands the
        // id token back through the redirect URI
        AADB2CWVLoginActivity page = Robolectric.buildActivity(AADB2CWVLoginActivity.class, signIn.intent).setup().get();
        WebView web = page.findViewById(R.id.webView);
        String redirect = SignInStandIn.redirectFor(server, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(redirect));
        shadowLogin.receiveResult(signIn.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        assertTrue(ScreenText.await(() -> {
            Intent next = shadowLogin.peekNextStartedActivityForResult() == null ? null : shadowLogin.peekNextStartedActivityForResult().intent;
            return next != null && PinActivity.class.getName().equals(next.getComponent().getClassName());
        }, 60000));
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
