package com.belbemex.patientportal;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belbemex.core.views.components.UIHyperlink;
import com.belbemex.core.views.containers.HubLayoutView;
import com.belbemex.core.views.containers.gridlayout.GridBodyView;
import com.belbemex.core.views.containers.gridlayout.GridHeaderView;
import com.belbemex.core.views.containers.splitcontainer.UISplitContainer;
import com.belbemex.patientportal.ui.PatientDetailNormalActivity;
import com.belbemex.patientportal.ui.PatientTileActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hubs opened from the home screen (their tiles, a hub link, the bottom bar): the detail grid and what it shows. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HubDetailTest {

    @Test
    public void aTileOpensItsDetailGridWithHeaderRowsAndCells() throws Exception {
        Activity hub = openTile(signedIn().get(), "Appointments", "Epilepsy nurse").get();
        // the grid's header, and one row per served appointment (a repeating row container) with its cells
        assertNotNull(ScreenText.of(hub), within(hub.getWindow().getDecorView(), GridHeaderView.class, "Appointments"));
        View body = within(hub.getWindow().getDecorView(), GridBodyView.class, "Epilepsy nurse");
        assertNotNull(ScreenText.of(hub), body);
        // the cells are built off the main thread
        ScreenText.await(() -> find(body, "Blood tests") != null && find(body, "Attended") != null, 10000);
        assertTrue(ScreenText.of(hub), find(body, "Blood tests") != null && find(body, "Attended") != null);
    }

    @Test
    public void aTileOpensItsHubWithTheServedDocument() throws Exception {
        Activity hub = openTile(signedIn().get(), "My details", "Example").get();
        // the detail view (GetHubCollectionByDataId) with the patient's document
        assertNotNull(ScreenText.of(hub), find(hub.getWindow().getDecorView(), "Alice"));
        assertNotNull(ScreenText.of(hub), find(hub.getWindow().getDecorView(), "Example"));
        // a published document offers no Unredact
        assertFalse(shadowOf(hub).getOptionsMenu().findItem(R.id.menuUnredact).isVisible());
    }

    @Test
    public void aDocumentsReadOnlyTextTakesNoTypedKeys() throws Exception {
        Activity hub = openTile(signedIn().get(), "My details", "Example").get();
        TextView name = (TextView) find(hub.getWindow().getDecorView(), "Alice");
        // a keyboard's keys go to the focused view
        name.requestFocus();
        hub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X));
        hub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_X));
        assertEquals(name.getClass().getName(), "Alice", name.getText().toString());
    }

    @Test
    public void aSplitContainerShowsItsSelectedRowsDocument() throws Exception {
        Activity hub = openTile(signedIn().get(), "Health summary", "Focal epilepsy").get();
        ScreenText.await(() -> PatientLettersTest.find(hub, UISplitContainer.class) != null, 20000);
        UISplitContainer split = (UISplitContainer) PatientLettersTest.find(hub, UISplitContainer.class);
        // the first row (by date) is selected: its document (GetHubCollectionByDataId) in the description area
        ScreenText.await(() -> find(split.getContentBase(), "Cancelled") != null, 20000);
        assertNotNull(ScreenText.of(hub), find(split.getContentBase(), "Cancelled"));
    }

    @Test
    public void aCollapsibleRowGroupCollapsesToItsFirstRow() throws Exception {
        Activity home = signedIn().get();
        // a tile's hub link opens its hub: the Appointment hub (GetHubCollection by schema) with its latest document's cells
        ScreenText.await(() -> within(home.getWindow().getDecorView(), UIHyperlink.class, "Next appointment") != null, 20000);
        within(home.getWindow().getDecorView(), UIHyperlink.class, "Next appointment").performClick();
        Activity hub = next(home, PatientDetailNormalActivity.class).get();
        ScreenText.await(() -> within(hub.getWindow().getDecorView(), GridBodyView.class, "Booked") != null, 20000);
        assertNotNull(ScreenText.of(hub), within(hub.getWindow().getDecorView(), GridBodyView.class, "Booked"));
        // the Appointment hub's body is collapsible: its group's first row holds the toggle
        CompoundButton toggle = (CompoundButton) hub.findViewById(R.id.COLLAPSE_BUTTON);
        assertTrue(ScreenText.of(hub), toggle.isShown());
        toggle.performClick();
        ScreenText.await(() -> find(hub.getWindow().getDecorView(), "Booked") == null, 5000);
        assertNull(ScreenText.of(hub), find(hub.getWindow().getDecorView(), "Booked"));
        assertNotNull(ScreenText.of(hub), find(hub.getWindow().getDecorView(), "Blood tests"));
    }

    @Test
    public void bottomBarOpensTheChosenHub() throws Exception {
        Activity home = signedIn().get();
        // the container's native navigation items, in order: My details, Seizure diary, Letters, Appointments, Services
        ((BottomNavigationView) PatientLettersTest.find(home, BottomNavigationView.class)).setSelectedItemId(3);
        Activity hub = next(home, PatientDetailNormalActivity.class).get();
        ScreenText.await(() -> within(hub.getWindow().getDecorView(), GridBodyView.class, "Epilepsy nurse") != null, 20000);
        assertNotNull(ScreenText.of(hub), within(hub.getWindow().getDecorView(), GridBodyView.class, "Epilepsy nurse"));
    }

    @Test
    public void aHubFromTheBottomBarIsMadeAFavouriteAndRemovedAgain() throws Exception {
        Activity home = signedIn().get();
        ((BottomNavigationView) PatientLettersTest.find(home, BottomNavigationView.class)).setSelectedItemId(3);
        ActivityController<PatientDetailNormalActivity> hub = next(home, PatientDetailNormalActivity.class);
        shadowOf(hub.get()).clickMenuItem(R.id.add_favorite);
        // the page reads the favourites again when it resumes
        hub.pause().resume();
        assertTrue(hub.get().isHubInList());
        shadowOf(hub.get()).clickMenuItem(R.id.add_favorite);
        hub.pause().resume();
        assertFalse(hub.get().isHubInList());
    }

    static ActivityController<PatientTileActivity> signedIn() throws Exception {
        ActivityController<PatientTileActivity> home = AppStart.signIn(AppStart.start(AppStart.server()).get());
        ScreenText.await(() -> within(home.get().getWindow().getDecorView(), HubLayoutView.class, "Appointments") != null, 20000);
        return home;
    }

    /** Taps the home screen's tile that shows the title and waits until the hub it opens shows the text. */
    static ActivityController<PatientDetailNormalActivity> openTile(Activity home, String title, String text) throws Exception {
        ScreenText.await(() -> within(home.getWindow().getDecorView(), HubLayoutView.class, title) != null, 20000);
        within(home.getWindow().getDecorView(), HubLayoutView.class, title).performClick();
        ActivityController<PatientDetailNormalActivity> hub = next(home, PatientDetailNormalActivity.class);
        ScreenText.await(() -> find(hub.get().getWindow().getDecorView(), text) != null, 20000);
        return hub;
    }

    /** The screen of the given kind that the app opens next from the given one, set up. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) throws Exception {
        Intent[] intent = new Intent[1];
        ScreenText.await(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null, 20000);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, intent[0]).setup();
    }

    /** The shown view of the given kind that holds the text. */
    static View within(View view, Class<? extends View> kind, String text) {
        if (kind.isInstance(view) && find(view, text) != null) {
            return view;
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = within(((ViewGroup) view).getChildAt(i), kind, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view with the text. */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
