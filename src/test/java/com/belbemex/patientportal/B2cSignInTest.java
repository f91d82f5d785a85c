package com.belbemex.patientportal;

import android.content.Intent;
import android.widget.EditText;

import com.belbemex.patientportal.ui.PatientLoginActivity;
import com.belbemex.patientportal.ui.PatientTileActivity;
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
        PortalServer server = AppStart.server();
        PatientLoginActivity login = SignIn.b2c(server, null);

        // the new account has no PIN: the app asks for one, entered twice
        ShadowActivity.IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(PinActivity.class.getName(), next.intent.getComponent().getClassName());
        PinActivity pin = Robolectric.buildActivity(PinActivity.class, next.intent).setup().get();
        EditText field = pin.findViewById(R.id.etPin);
        field.setText("1357");
        field.setText("1357");

        assertTrue(ScreenText.await(() -> {
            Intent home = shadowOf(pin).peekNextStartedActivity();
            return home != null && PatientTileActivity.class.getName().equals(home.getComponent().getClassName());
        }, 30000));
        // the server keeps the new account's PIN
        assertTrue(PinTest.account(server, "b2c-41e9a7c2").hasNonNull("Pin"));
    }
}
