/*
 * Exercises the app shell: the legacy navigation strip, the gallery container, the draft hub list
 * and the inactivity timeout. In every test except the timeout test, navigation works the same
 * way: a view found by its type and text is clicked, then next waits for the intent the screen
 * started and builds the named activity from it. Each new screen is then polled until an expected
 * text appears. The timeout test moves Robolectric's system clock and sends touches to check that
 * activity keeps the session alive, then lets the session end. first, position and click find
 * views and list rows inside the app's containers.
 */
package com.belbemex.patientportal;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belbemex.core.security.AuthSession;
import com.belbemex.core.ui.draftcontainer.DraftHubLayoutsActivity;
import com.belbemex.core.views.containers.HubLayoutView;
import com.belbemex.core.views.containers.HubNavigationView;
import com.belbemex.core.views.containers.UIDraftHubLayoutContainer;
import com.belbemex.core.views.containers.UIGalleryLayoutContainer;
import com.belbemex.patientportal.ui.PatientDetailNormalActivity;
import com.belbemex.patientportal.ui.PatientLoginActivity;
import com.belbemex.patientportal.ui.PatientTileActivity;
import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import portalstub.PortalServer;
import unnamed.ServiceLocator;

import static com.belbemex.patientportal.HubDetailTest.find;
import static com.belbemex.patientportal.HubDetailTest.within;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app shell: the legacy navigation strip, the gallery, draft hubs and the session timeout. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShellTest {

    @Test
    public void theLegacyStripShowsTheHubsAndOneOpens() throws Exception {
        PortalServer server = AppStart.server();
        // Legacy navigation is switched on at the server before the app starts, so the strip
        // appears from the first home screen.
        server.legacyNavigation(true);
        Activity home = AppStart.signIn(AppStart.start(server).get()).get();
        View[] strip = new View[1];
        // The one-element array carries the found view out of the lambda, which can only capture
        // effectively final locals.
        ScreenText.await(() -> (strip[0] = within(home.getWindow().getDecorView(), HubNavigationView.class, "Appointments")) != null, 20000);
        assertNotNull(ScreenText.of(home), strip[0]);
        // The hub tile inside the strip that shows "Appointments" is the one clicked.
        within(strip[0], HubLayoutView.class, "Appointments").performClick();
        Activity hub = next(home, PatientDetailNormalActivity.class);
        ScreenText.await(() -> find(hub.getWindow().getDecorView(), "Epilepsy nurse") != null, 20000);
        assertNotNull(ScreenText.of(hub), find(hub.getWindow().getDecorView(), "Epilepsy nurse"));
    }

    @Test
    public void theGalleryShowsADocumentsTileAndItOpens() throws Exception {
        // The Appointments hub is opened once it shows the nurse appointment, by which time the
        // gallery can load.
        Activity hub = HubDetailTest.openTile(HubDetailTest.signedIn().get(), "Appointments", "Epilepsy nurse").get();
        View[] gallery = new View[1];
        ScreenText.await(() -> (gallery[0] = within(hub.getWindow().getDecorView(), UIGalleryLayoutContainer.class, "Blood tests")) != null, 20000);
        assertNotNull(ScreenText.of(hub), gallery[0]);
        // the gallery listens on each tile's frame
        ((View) within(gallery[0], HubLayoutView.class, "Epilepsy nurse").getParent()).performClick();
        Activity appointment = next(hub, PatientDetailNormalActivity.class);
        ScreenText.await(() -> find(appointment.getWindow().getDecorView(), "Attended") != null, 20000);
        assertNotNull(ScreenText.of(appointment), find(appointment.getWindow().getDecorView(), "Attended"));
    }

    @Test
    public void aDraftHubIsListedAndOpensItsDetailView() throws Exception {
        Activity hub = HubDetailTest.openTile(HubDetailTest.signedIn().get(), "Appointments", "Epilepsy nurse").get();
        // The text must equal the list item's String.valueOf exactly, as position compares whole
        // strings.
        String listed = "Seizure diary: 1232dbd7-fbd9-537d-92d8-63113d1dba1d";
        // The list is looked up inside the draft hub container, not anywhere on the screen, so
        // another ListView on the hub is not picked.
        ListView drafts = first(first(hub.getWindow().getDecorView(), UIDraftHubLayoutContainer.class), ListView.class);
        ScreenText.await(() -> position(drafts, listed) >= 0, 20000);
        assertTrue(ScreenText.of(hub), position(drafts, listed) >= 0);
        // The row is tapped through the adapter, not by touch, since the list may have no laid-out
        // rows.
        click(drafts, listed);
        Activity layouts = next(hub, DraftHubLayoutsActivity.class);
        // the draft hub's detail views by name
        click(first(layouts.getWindow().getDecorView(), ListView.class), "Seizure");
        Activity draftHub = next(layouts, PatientDetailNormalActivity.class);
        ScreenText.await(() -> find(draftHub.getWindow().getDecorView(), "Record a seizure") != null, 20000);
        assertNotNull(ScreenText.of(draftHub), find(draftHub.getWindow().getDecorView(), "Record a seizure"));
    }

    @Test
    public void anIdleSessionEndsAfterTheTimeoutAndATouchPutsItOff() throws Exception {
        PatientTileActivity home = HubDetailTest.signedIn().get();
        // configuration.json: inactivityTimeoutSecond 600; the monitor looks once a second
        touch(home);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(500));
        touch(home);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(500));
        Thread.sleep(2500);
        assertNull(shadowOf(home).peekNextStartedActivity());

        // 101 more seconds makes 601 since the last touch, past the 600-second limit, so the
        // session must end.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(101));
        ScreenText.await(() -> shadowOf(home).peekNextStartedActivity() != null, 5000);
        Intent start = shadowOf(home).getNextStartedActivity();
        assertNotNull(start);
        // the launcher again, above which every screen is closed
        assertEquals(PatientLoginActivity.class.getName(), start.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP is checked as a bit, as other flags may be set alongside it.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // and the session has ended: no user, key or patient
        assertNull(AuthSession.INSTANCE.getCurrentUserId());
        assertNull(AuthSession.INSTANCE.getToken());
        assertNull(ServiceLocator.getInstance().getCurrentPatient());
        PatientLoginActivity login = Robolectric.buildActivity(PatientLoginActivity.class, start).setup().get();
        // Built from the same intent, the login screen must offer the NHS login button again.
        assertTrue(ScreenText.of(login), login.findViewById(R.id.btnNhsLogin).isShown());
    }

    private static void touch(Activity activity) {
        // A down followed by a cancel counts as a touch without completing a gesture, so nothing
        // at (1,1) is clicked.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
    }

    private static <T extends Activity> T next(Activity from, Class<T> kind) throws Exception {
        Intent[] intent = new Intent[1];
        // Waits up to 20 seconds for the screen to start another activity, taking the intent off
        // the queue.
        ScreenText.await(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null, 20000);
        // The wrong screen fails the test with the originating screen's dump as the message.
        assertEquals(ScreenText.of(from), kind.getName(), intent[0].getComponent().getClassName());
        // setup takes the new activity through create, start and resume, as it would be shown.
        return Robolectric.buildActivity(kind, intent[0]).setup().get();
    }

    /** The first view of the kind under the view. */
    private static <T extends View> T first(View view, Class<T> kind) {
        // This is a depth-first search in child order, and the starting view itself counts. It
        // returns null when nothing under the view is of the kind.
        if (kind.isInstance(view)) {
            return kind.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int position(ListView list, String text) {
        // A list with no adapter yet gives -1, so polling on position keeps waiting instead of
        // failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the list's row with the text (the container's list may be laid out with no height). */
    private static void click(ListView list, String text) {
        int position = position(list, text);
        // The row view is made by the adapter rather than taken from the list's children. Its id
        // comes from the list at that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }
}
