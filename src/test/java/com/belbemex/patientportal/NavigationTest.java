package com.belbemex.patientportal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.belbemex.core.views.containers.gridlayout.GridBodyView;
import com.belbemex.patientportal.ui.PatientDetailNormalActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import static com.belbemex.patientportal.HubDetailTest.within;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Hub navigation from the home screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NavigationTest {

    @Test
    public void bottomBarOpensTheChosenHub() throws Exception {
        Activity home = HubDetailTest.signedIn().get();
        // the container's native navigation items, in order: My details, Seizure diary, Letters, Appointments, Services
        bottomBar(home.getWindow().getDecorView()).setSelectedItemId(3);
        Intent[] intent = new Intent[1];
        ScreenText.await(() -> (intent[0] = shadowOf(home).getNextStartedActivity()) != null, 20000);
        Activity hub = Robolectric.buildActivity(PatientDetailNormalActivity.class, intent[0]).setup().get();
        ScreenText.await(() -> within(hub.getWindow().getDecorView(), GridBodyView.class, "Epilepsy nurse") != null, 20000);
        assertNotNull(ScreenText.of(hub), within(hub.getWindow().getDecorView(), GridBodyView.class, "Epilepsy nurse"));
    }

    private static BottomNavigationView bottomBar(View view) {
        if (view instanceof BottomNavigationView) {
            return (BottomNavigationView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BottomNavigationView found = bottomBar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
