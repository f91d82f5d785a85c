package com.belbemex.patientportal;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Checkable;

import androidx.appcompat.app.AlertDialog;

import com.belbemex.core.ui.healthservice.OAuth2LoginActivity;
import com.belbemex.patientportal.ui.PatientAppSettingsActivity;
import com.belbemex.patientportal.ui.PatientTileActivity;
import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import portalstub.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App settings' health services: linking Fitbit through its OAuth sign-in, then unlinking it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HealthServicesTest {

    @Test
    public void fitbitIsLinkedThroughItsSignInAndUnlinked() throws Exception {
        PortalServer server = AppStart.server();
        PatientTileActivity tiles = SignIn.signedIn(server);
        tiles.findViewById(R.id.tvAppSettings).performClick();
        PatientAppSettingsActivity settings = Robolectric.buildActivity(PatientAppSettingsActivity.class,
                shadowOf(tiles).getNextStartedActivity()).setup().get();
        ScreenText.await(() -> LettersTest.withText(settings, settings.getString(R.string.health_services)) != null, 5000);
        LettersTest.rowOf(LettersTest.withText(settings, settings.getString(R.string.health_services))).performClick();
        ScreenText.await(() -> LettersTest.withText(settings, "Fitbit") != null, 10000);

        // tapping the row opens Fitbit's sign-in in the browser; the stand-in's page hands back the code
        rowOf(LettersTest.withText(settings, "Fitbit")).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        ActivityController<OAuth2LoginActivity> oauth = Robolectric.buildActivity(OAuth2LoginActivity.class, asked.intent).setup();
        Intent browser = shadowOf(oauth.get()).getNextStartedActivity();
        String redirect = SignInStandIn.redirectFor(server, browser.getData().toString());
        oauth.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).resume();
        ScreenText.await(oauth.get()::isFinishing, 10000);
        shadowOf(settings).receiveResult(asked.intent, shadowOf(oauth.get()).getResultCode(), shadowOf(oauth.get()).getResultIntent());

        ScreenText.await(() -> links(server) == 1 && switchOf(settings).isChecked(), 10000);
        assertEquals(1, links(server));
        assertTrue(switchOf(settings).isChecked());

        // tapping the linked row asks first, then unlinks
        rowOf(LettersTest.withText(settings, "Fitbit")).performClick();
        ScreenText.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenText.await(() -> links(server) == 0 && !switchOf(settings).isChecked(), 10000);
        assertEquals(0, links(server));
    }

    private static View rowOf(View name) {
        return (View) name.getParent();
    }

    /** Fitbit's switch (the rows come in no fixed order). */
    private static Checkable switchOf(PatientAppSettingsActivity settings) {
        return rowOf(LettersTest.withText(settings, "Fitbit")).findViewById(R.id.serviceSwitch);
    }

    /** The service links the stand-in keeps for the signed-in (seeded NHS) account. */
    private static int links(PortalServer server) {
        return server.stored("Accounts").get(0).path("ServiceLinks").size();
    }
}
