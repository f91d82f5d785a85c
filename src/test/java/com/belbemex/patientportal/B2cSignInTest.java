/*
 * Robolectric tests of sign-in through the B2C web page. One signs a new account in, sets its PIN
 * and checks that home opens and the server keeps the PIN. The other feeds the B2C page a cancel
 * redirect and checks that the page finishes cancelled.
 */
package com.belbemex.patientportal;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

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

import portalstub.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class B2cSignInTest {

    @Test
    public void b2cSignInOfANewAccountSetsANewPinAndOpensHome() throws Exception {
        // The shared server comes back reset to its seed, because this test runs in a new app.
        PortalServer server = AppStart.server();
        PatientLoginActivity login = SignIn.b2c(server, null);

        // the new account has no PIN: the app asks for one, entered twice
        PinActivity pin = PinTest.pinScreen(login);
        EditText field = pin.findViewById(R.id.etPin);
        field.setText("1357");
        field.setText("1357");

        assertTrue(PinTest.opensHome(pin));
        // the server keeps the new account's PIN
        assertTrue(PinTest.account(server, "b2c-41e9a7c2").hasNonNull("Pin"));
    }

    @Test
    public void aB2cPageCancelledByTheUserSignsNobodyIn() throws Exception {
        PatientLoginActivity login = AppStart.start(AppStart.server()).get();
        login.findViewById(R.id.btnLogin).performClick();
        ShadowActivity shadowLogin = shadowOf(login);
        // The login screen starts the B2C page for a result, and this waits up to 20000 ms for
        // that request.
        ScreenText.await(() -> shadowLogin.peekNextStartedActivityForResult() != null, 20000);
        // Robolectric only records the activities that are started, so the page is built by hand
        // from the recorded intent.
        AADB2CWVLoginActivity page = Robolectric.buildActivity(AADB2CWVLoginActivity.class,
                shadowLogin.getNextStartedActivityForResult().intent).setup().get();
        WebView web = page.findViewById(R.id.webView);

        // B2C sends the browser back with an error and no id token when the user cancels
        Uri asked = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // The redirect reuses the page's own redirect_uri and state, so the page takes it as its
        // reply. Encoding keeps a state such as "a b" whole, as a%20b.
        String cancelled = asked.getQueryParameter("redirect_uri") + "?error=access_denied&state="
                + Uri.encode(asked.getQueryParameter("state"));
        // The web client is called directly, because Robolectric's WebView loads no pages.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, cancelled);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }
}
