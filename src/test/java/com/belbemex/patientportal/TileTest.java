package com.belbemex.patientportal;

import android.app.Activity;
import android.view.View;

import com.belbemex.core.views.containers.HubLayoutView;
import com.belbemex.patientportal.ui.PatientTileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import portalstub.PortalServer;

import static com.belbemex.patientportal.HubDetailTest.within;
import static org.junit.Assert.assertNotNull;

/** The home screen's tiles: what their components show, and a tile whose hub failed to load. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TileTest {

    private static final String SERVICES = "dec8a0ff-7f7e-52be-a995-80a9b2f76e59";

    @Test
    public void countTileShowsTheServedCount() throws Exception {
        Activity home = HubDetailTest.signedIn().get();
        // the seizure diary's count component (Counts/SeizureCount): the patient's three published seizures
        // each tile loads its hub on its own: the tile is looked up until the diary's has loaded and shows its count
        View screen = home.getWindow().getDecorView();
        ScreenText.await(() -> within(within(screen, HubLayoutView.class, "Seizure diary"), View.class, "3") != null, 20000);
        assertNotNull(ScreenText.of(home), within(within(screen, HubLayoutView.class, "Seizure diary"), View.class, "3"));
    }

    @Test
    public void aFailedTileLoadsWhenTappedToRetry() throws Exception {
        PortalServer server = AppStart.server();
        server.serveHub(SERVICES, false);
        ActivityController<PatientTileActivity> controller;
        try {
            controller = HubDetailTest.signedIn();
        } finally {
            server.serveHub(SERVICES, true);
        }
        Activity home = controller.get();
        ScreenText.await(() -> within(home.getWindow().getDecorView(), HubLayoutView.class, "Tap to retry") != null, 20000);
        View retry = within(home.getWindow().getDecorView(), HubLayoutView.class, "Tap to retry");
        assertNotNull(ScreenText.of(home), retry);
        retry.performClick();
        ScreenText.await(() -> within(home.getWindow().getDecorView(), HubLayoutView.class, "NHS website") != null, 10000);
        assertNotNull(ScreenText.of(home), within(home.getWindow().getDecorView(), HubLayoutView.class, "NHS website"));
    }
}
