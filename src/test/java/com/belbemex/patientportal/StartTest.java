/*
 * Starts the app against the portal server and checks that the login screen shows a sign-in button
 * for each provider the server offers. Both buttons show by default, and the B2C button is gone
 * once the server stops serving its "aadb2c" provider.
 */
package com.belbemex.patientportal;

import android.view.View;

import com.belbemex.patientportal.ui.PatientLoginActivity;
import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import portalstub.PortalServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {

    @Test
    public void loginScreenShowsTheButtonsOfTheServedProviders() throws Exception {
        PortalServer server = AppStart.server();
        PatientLoginActivity activity = AppStart.start(server).get();
        // the stand-in serves an NHS login and an Azure AD B2C provider
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnNhsLogin).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnLogin).getVisibility());
    }

    @Test
    public void withoutAB2cProviderNoB2cButtonShows() throws Exception {
        PortalServer server = AppStart.server();
        // The provider is switched off before the app starts, so the login screen it opens sees
        // the reduced list.
        server.serveProviders("aadb2c", false);
        try {
            PatientLoginActivity activity = AppStart.start(server).get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btnNhsLogin).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.btnLogin).getVisibility());
        } finally {
            // Restored in finally, so the server serves the provider again whether or not the
            // assertions pass.
            server.serveProviders("aadb2c", true);
        }
    }
}
