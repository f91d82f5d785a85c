package com.belbemex.patientportal;

import android.app.Activity;
import android.content.Intent;

import com.belbemex.core.views.components.UIHyperlink;
import com.belbemex.core.views.containers.gridlayout.GridBodyView;
import com.belbemex.patientportal.ui.PatientDetailNormalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import static com.belbemex.patientportal.HubDetailTest.within;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Links on the home screen's tiles: a hub link opens its hub, a hyperlink its page. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LinksTest {

    @Test
    public void hubLinkOpensItsHub() throws Exception {
        Activity home = HubDetailTest.signedIn().get();
        ScreenText.await(() -> within(home.getWindow().getDecorView(), UIHyperlink.class, "Next appointment") != null, 20000);
        within(home.getWindow().getDecorView(), UIHyperlink.class, "Next appointment").performClick();
        Activity hub = Robolectric.buildActivity(PatientDetailNormalActivity.class, next(home)).setup().get();
        // the Appointment hub (GetHubCollection by schema) with its latest document's cells
        ScreenText.await(() -> within(hub.getWindow().getDecorView(), GridBodyView.class, "Booked") != null, 20000);
        assertNotNull(ScreenText.of(hub), within(hub.getWindow().getDecorView(), GridBodyView.class, "Booked"));
    }

    @Test
    public void hyperlinkOpensItsPage() throws Exception {
        Activity home = HubDetailTest.signedIn().get();
        // the Services tile loads on its own, after the Appointments tile that signedIn waits for
        ScreenText.await(() -> within(home.getWindow().getDecorView(), UIHyperlink.class, "NHS website") != null, 20000);
        within(home.getWindow().getDecorView(), UIHyperlink.class, "NHS website").performClick();
        Intent page = next(home);
        assertTrue(String.valueOf(page), page.toUri(0).contains("www.nhs.uk"));
    }

    private static Intent next(Activity from) throws Exception {
        Intent[] intent = new Intent[1];
        ScreenText.await(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null, 20000);
        return intent[0];
    }
}
