/*
 * Checks the home screen that HubDetailTest.signedIn leaves open: the served container's tiles, a
 * tile whose hub failed and is retried, the draw order of a failed tile's retry text, and how
 * favourites added from a hub reach the drawer. Failures are produced with serveHub(SERVICES,
 * false) and undone in finally blocks, so later requests see the hub served again. Lookups use
 * within and find, which match only visible views. Waits poll through ScreenText.await because the
 * looper is paused.
 */
package com.belbemex.patientportal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belbemex.core.controllers.containers.HubTileContainerController;
import com.belbemex.core.views.containers.HubLayoutView;
import com.belbemex.patientportal.ui.PatientDetailNormalActivity;
import com.belbemex.patientportal.ui.PatientTileActivity;
import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import portalstub.PortalServer;

import java.lang.reflect.Method;
import java.util.List;

import static com.belbemex.patientportal.HubDetailTest.within;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The home screen after sign-in: the tiles of the served container, and a tile whose hub failed to load. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeTest {

    /**
     * Id of the hub that the failure tests switch off at the PortalServer. Its tile is the one
     * that shows NHS website once it is served.
     */
    private static final String SERVICES = "dec8a0ff-7f7e-52be-a995-80a9b2f76e59";

    @Test
    public void homeScreenShowsTheTilesOfTheServedContainer() throws Exception {
        View home = HubDetailTest.signedIn().get().getWindow().getDecorView();
        // Both tiles are awaited together because each layout comes from its own request, and the
        // assertions could fail while one is still loading.
        ScreenText.await(() -> within(home, HubLayoutView.class, "Seizure diary") != null
                && within(home, HubLayoutView.class, "Next appointment") != null, 20000);
        // the tiles of the served container (GetHubLayoutContainer), each with its layout (GetHubCollection)
        assertNotNull(within(home, HubLayoutView.class, "Seizure diary"));
        assertNotNull(within(home, HubLayoutView.class, "Next appointment"));
    }

    @Test
    public void aFailedTileLoadsWhenTappedToRetry() throws Exception {
        PortalServer server = AppStart.server();
        // The hub is failed only during sign-in, so the home screen's first load of that tile
        // fails. The finally restores it whether sign-in returns or throws, so the retry tap below
        // meets a served hub.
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
        // The hub is served again by now, so the retry replaces Tap to retry with the tile's NHS
        // website content.
        retry.performClick();
        ScreenText.await(() -> within(home.getWindow().getDecorView(), HubLayoutView.class, "NHS website") != null, 10000);
        assertNotNull(ScreenText.of(home), within(home.getWindow().getDecorView(), HubLayoutView.class, "NHS website"));
    }

    @Test
    public void theRetryTextOfATileThatFailsOnItsRetryIsDrawnAboveTheTile() throws Exception {
        Activity home = HubDetailTest.signedIn().get();
        ScreenText.await(() -> within(home.getWindow().getDecorView(), HubLayoutView.class, "NHS website") != null, 20000);
        HubLayoutView tile = (HubLayoutView) within(home.getWindow().getDecorView(), HubLayoutView.class, "NHS website");
        // the error dialog's Retry hands the hub back to its container, and the portal fails it this time
        AppStart.server().serveHub(SERVICES, false);
        try {
            ((HubTileContainerController) tile.getController().getParent()).onResult(tile.getController().getAssembly().getHub());
            ScreenText.await(() -> HubDetailTest.find(tile, "Tap to retry") != null, 20000);
        } finally {
            AppStart.server().serveHub(SERVICES, true);
        }
        // the tile draws its children by elevation, then in the order they were added: the text last
        Method drawingOrder = ViewGroup.class.getDeclaredMethod("buildOrderedChildList");
        drawingOrder.setAccessible(true);
        List<?> drawn = (List<?>) drawingOrder.invoke(tile);
        View last = drawn == null ? tile.getChildAt(tile.getChildCount() - 1) : (View) drawn.get(drawn.size() - 1);
        // The check needs the exact text view found by find to be the one drawn last, so that it
        // paints over the tile's other children.
        assertEquals(HubDetailTest.find(tile, "Tap to retry"), last);
    }

    @Test
    public void aDrawerFavouriteOpensItsHubOnceHomeHasReloaded() throws Exception {
        ActivityController<PatientTileActivity> home = HubDetailTest.signedIn();
        // The favourite is added from the hub opened through the home tile. Recreating home
        // afterwards makes a new instance build its drawer from the stored favourites.
        shadowOf(HubDetailTest.openTile(home.get(), "My details", "Example").get()).clickMenuItem(R.id.add_favorite);
        // a new home screen lists the favourite in its drawer and registers its tiles' hubs again
        Activity again = home.recreate().get();
        ScreenText.await(() -> within(again.getWindow().getDecorView(), HubLayoutView.class, "My details") != null, 20000);
        ((ViewGroup) again.findViewById(R.id.llFavourites)).getChildAt(0).performClick();
        // The hub name shows that the drawer entry opened the same hub that was made a favourite.
        assertEquals("My details", HubDetailTest.next(again, PatientDetailNormalActivity.class).get().getHubAssembly().getHubName());
    }

    @Test
    public void theDrawerOfTheHomeScreenFollowsTheFavouritesWhenItComesBack() throws Exception {
        ActivityController<PatientTileActivity> home = HubDetailTest.signedIn();
        ActivityController<PatientDetailNormalActivity> hub = HubDetailTest.openTile(home.get(), "My details", "Example");
        // The home screen is stopped, as it would be behind the hub. The favourite is toggled
        // while home is stopped, and restart through resume must refresh the drawer.
        home.pause().stop();
        shadowOf(hub.get()).clickMenuItem(R.id.add_favorite);
        home.restart().start().resume();
        // This drawer ViewGroup is taken once and reused after the second resume, so the final
        // check needs the drawer updated in this same view.
        ViewGroup favourites = home.get().findViewById(R.id.llFavourites);
        assertNotNull(HubDetailTest.find(favourites, "My details"));
        HubDetailTest.find(favourites, "My details").performClick();
        assertEquals("My details", HubDetailTest.next(home.get(), PatientDetailNormalActivity.class).get().getHubAssembly().getHubName());
        home.pause().stop();
        // A second add_favorite click toggles the favourite off, so after resuming the entry must
        // be gone from the drawer.
        shadowOf(hub.get()).clickMenuItem(R.id.add_favorite);
        home.restart().start().resume();
        assertNull(HubDetailTest.find(favourites, "My details"));
    }
}
