package com.belbemex.patientportal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbemex.core.views.containers.HubLayoutView;
import com.belbemex.patientportal.ui.PatientTileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import static org.junit.Assert.assertTrue;

/** The home screen after sign-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeTest {

    @Test
    public void homeScreenShowsTheTilesOfTheServedContainer() throws Exception {
        Activity home = signedIn().get();
        ScreenText.await(() -> inTile(home, "Seizure diary") && inTile(home, "Next appointment"), 20000);
        // the tiles of the served container (GetHubLayoutContainer), each with its layout (GetHubCollection)
        assertTrue(ScreenText.of(home), inTile(home, "Seizure diary"));
        assertTrue(ScreenText.of(home), inTile(home, "Next appointment"));
    }

    private static ActivityController<PatientTileActivity> signedIn() throws Exception {
        ActivityController<PatientTileActivity> home = AppStart.signIn(AppStart.start(AppStart.server()).get());
        ScreenText.await(() -> inTile(home.get(), "Appointments"), 20000);
        return home;
    }

    private static boolean inTile(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text, true) instanceof HubLayoutView;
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
