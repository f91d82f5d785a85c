package com.belbemex.patientportal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbemex.core.views.containers.HubLayoutView;
import com.belbemex.patientportal.ui.FavouriteManagerActivity;
import com.belbemex.patientportal.ui.PatientAppSettingsActivity;
import com.belbemex.patientportal.ui.PatientDetailNormalActivity;
import com.belbemex.patientportal.ui.PatientLoginActivity;
import com.belbemex.patientportal.ui.PatientTileActivity;
import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waits here: the drawer's favourites, settings and sign-out (a tile opening its hub runs in HubDetailTest). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeHubTest {

    @Test
    public void drawerListsAFavouriteOpensSettingsAndSignsOut() throws Exception {
        ActivityController<PatientTileActivity> home = signedIn();
        ActivityController<PatientDetailNormalActivity> hub = openTile(home.get(), "My details");
        shadowOf(hub.get()).clickMenuItem(R.id.add_favorite);
        back(hub, home);

        home.get().findViewById(R.id.tvFavouritesManager).performClick();
        ActivityController<FavouriteManagerActivity> favourites = next(home.get(), FavouriteManagerActivity.class);
        ScreenText.await(() -> shows(favourites.get(), "My details"), 5000);
        assertTrue(ScreenText.of(favourites.get()), shows(favourites.get(), "My details"));
        back(favourites, home);

        home.get().findViewById(R.id.tvAppSettings).performClick();
        ActivityController<PatientAppSettingsActivity> settings = next(home.get(), PatientAppSettingsActivity.class);
        ScreenText.await(() -> ScreenText.of(settings.get()).contains("Version "), 5000);
        assertTrue(ScreenText.of(settings.get()), ScreenText.of(settings.get()).contains("Version "));
        back(settings, home);

        home.get().findViewById(R.id.tvSignOut).performClick();
        Intent login = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(PatientLoginActivity.class.getName(), login.getComponent().getClassName());
    }

    private static ActivityController<PatientTileActivity> signedIn() throws Exception {
        ActivityController<PatientTileActivity> home = AppStart.signIn(AppStart.start(AppStart.server()).get());
        ScreenText.await(() -> inTile(home.get(), "Appointments"), 20000);
        return home;
    }

    private static ActivityController<PatientDetailNormalActivity> openTile(Activity home, String title) throws Exception {
        find(home.getWindow().getDecorView(), title, true).performClick();
        ActivityController<PatientDetailNormalActivity> hub = next(home, PatientDetailNormalActivity.class);
        ScreenText.await(() -> shows(hub.get(), "Example"), 20000);
        return hub;
    }

    /** Leaves a screen the way the back key does, back to the home screen. */
    private static void back(ActivityController<?> screen, ActivityController<PatientTileActivity> home) {
        screen.pause().stop().destroy();
        home.pause().resume();
    }

    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) throws Exception {
        Intent[] intent = new Intent[1];
        ScreenText.await(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null, 20000);
        return Robolectric.buildActivity(type, intent[0]).setup();
    }

    private static boolean inTile(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text, true) instanceof HubLayoutView;
    }

    private static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text, false) != null;
    }

    /** The shown view with the text, or with tile: the tile that holds it. */
    private static View find(View view, String text, boolean tile) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, tile);
                if (found != null) {
                    return tile && view instanceof HubLayoutView && !(found instanceof HubLayoutView) ? view : found;
                }
            }
        }
        return null;
    }
}
