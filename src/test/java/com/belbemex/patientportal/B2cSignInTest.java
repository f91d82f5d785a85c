package com.belbemex.patientportal;

import android.widget.EditText;

import com.belbemex.patientportal.ui.PatientLoginActivity;
import com.belbemex.patientportal.ui.PinActivity;
import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import portalstub.PortalServer;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class B2cSignInTest {

    @Test
    public void b2cSignInOfANewAccountSetsANewPinAndOpensHome() throws Exception {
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
}
