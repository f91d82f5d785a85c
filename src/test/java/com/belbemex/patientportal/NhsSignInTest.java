package com.belbemex.patientportal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NhsSignInTest {

    @Test
    public void nhsSignInOpensTheHomeScreen() throws Exception {
        // NHS button, the app's OAuth dialog, the stand-in's NHS login, token, composite id, home
        assertNotNull(SignIn.nhs(AppStart.server()));
    }
}
