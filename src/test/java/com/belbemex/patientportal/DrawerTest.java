/*
 * Robolectric tests of the home screen's drawer, each starting from a signed-in home screen built
 * by the private signedIn helper, which also waits for the "My details" hub tile. Each test clicks
 * a drawer entry by its view id and picks up the started screen with HubDetailTest.next. Screens
 * opened from home are closed with back, which resumes home before the next drawer entry is used.
 * The main looper runs paused, so results that arrive later are polled for with ScreenText.await
 * instead of being read right after a click.
 */
package com.belbemex.patientportal;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.TextView;

import com.belbemex.core.helpers.BiometricUtilsKt;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.views.containers.HubLayoutView;
import com.belbemex.patientportal.configuration.PatientConfiguration;
import com.belbemex.patientportal.configuration.PatientPreferences;
import com.belbemex.patientportal.ui.AppPolicyActivity;
import com.belbemex.patientportal.ui.FavouriteManagerActivity;
import com.belbemex.patientportal.ui.PatientAppSettingsActivity;
import com.belbemex.patientportal.ui.PatientDetailNormalActivity;
import com.belbemex.patientportal.ui.PatientLoginActivity;
import com.belbemex.patientportal.ui.PatientTileActivity;
import com.belbemex.patientportal.ui.PrivacyActivity;
import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import unnamed.ServiceLocator;

import static com.belbemex.patientportal.HubDetailTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's navigation drawer: favourites, app settings, terms, privacy and sign-out. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "h1000dp")
public class DrawerTest {

    @Test
    public void aHubMadeFavouriteOnItsPageIsListedAndOpensFromTheList() throws Exception {
        ActivityController<PatientTileActivity> home = signedIn();
        HubDetailTest.within(home.get().getWindow().getDecorView(), HubLayoutView.class, "My details").performClick();
        ActivityController<PatientDetailNormalActivity> hub = next(home.get(), PatientDetailNormalActivity.class);
        // The hub's assembly arrives asynchronously and is null until then; the test waits up to
        // ten seconds for it before the favourite menu item is clicked.
        ScreenText.await(() -> hub.get().getHubAssembly() != null, 10000);
        shadowOf(hub.get()).clickMenuItem(R.id.add_favorite);
        assertTrue(hub.get().isHubInList());
        // Home is resumed before its favourites entry is clicked, so the drawer is used on a
        // foreground screen again.
        back(hub, home);

        home.get().findViewById(R.id.tvFavouritesManager).performClick();
        ActivityController<FavouriteManagerActivity> favourites = next(home.get(), FavouriteManagerActivity.class);
        // The favourites list fills after the screen opens, so the label is polled for up to five
        // seconds before it is looked up for the assertion.
        ScreenText.await(() -> HubDetailTest.find(favourites.get().getWindow().getDecorView(), "My details") != null, 5000);
        View listed = HubDetailTest.find(favourites.get().getWindow().getDecorView(), "My details");
        // On failure the message is the whole screen text; the row clicked next is the label's
        // parent view, which must open the same hub again, checked by its hub name.
        assertNotNull(ScreenText.of(favourites.get()), listed);
        ((View) listed.getParent()).performClick();
        ActivityController<PatientDetailNormalActivity> again = next(favourites.get(), PatientDetailNormalActivity.class);
        assertEquals("My details", again.get().getHubAssembly().getHubName());
    }

    @Test
    public void appSettingsShowTheBiometricSwitchAndTheVersion() throws Exception {
        ActivityController<PatientTileActivity> home = signedIn();
        home.get().findViewById(R.id.tvAppSettings).performClick();
        PatientAppSettingsActivity settings = next(home.get(), PatientAppSettingsActivity.class).get();
        // The version line can appear after setup, so the test polls for the "Version " prefix and
        // only then reads the full screen text once.
        ScreenText.await(() -> ScreenText.of(settings).contains("Version "), 5000);
        String screen = ScreenText.of(settings);
        assertTrue(screen, screen.contains("Version 5.23.0927.345 Prod"));
        // biometrics are on in the configuration, so the switch shows, set as the user chose and
        // enabled as far as the device's biometrics are available
        assertTrue(PatientConfiguration.getPatientInstance().isBiometricEnabled());
        assertNotNull(screen, HubDetailTest.find(settings.getWindow().getDecorView(), "Biometric sign-in"));
        // checkable returns the first Checkable found depth-first, so this relies on the biometric
        // switch being the screen's first checkable view.
        Checkable biometric = checkable(settings.getWindow().getDecorView());
        // The switch's enabled state follows device availability and its checked state the stored
        // preference; the two are checked separately.
        assertEquals(screen, BiometricUtilsKt.isBiometricAvailable(settings), ((View) biometric).isEnabled());
        assertEquals(screen, new PatientPreferences(settings).isBiometricEnabled(), biometric.isChecked());
    }

    @Test
    public void termsAndPrivacyOpenTheirPages() throws Exception {
        ActivityController<PatientTileActivity> home = signedIn();
        home.get().findViewById(R.id.tvTermsOfUse).performClick();
        ActivityController<AppPolicyActivity> terms = next(home.get(), AppPolicyActivity.class);
        // The terms page must show the terms_of_use string resource exactly as it is, in
        // tvPolicyContents.
        assertEquals(terms.get().getString(R.string.terms_of_use), ((TextView) terms.get().findViewById(R.id.tvPolicyContents)).getText().toString());
        back(terms, home);

        home.get().findViewById(R.id.tvPrivacyPolicy).performClick();
        PrivacyActivity privacy = next(home.get(), PrivacyActivity.class).get();
        WebView page = (WebView) PatientLettersTest.find(privacy, WebView.class);
        // The shadow WebView records the last URL passed to it without fetching anything, so the
        // check is that the configured privacy URL was requested.
        assertEquals(PatientConfiguration.getPatientInstance().getPrivacyPolicyUrl(), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void signOutGoesBackToTheLoginScreen() throws Exception {
        ActivityController<PatientTileActivity> home = signedIn();
        home.get().findViewById(R.id.tvSignOut).performClick();
        // getNextStartedActivity returns the intent the sign-out click queued; only its target
        // class is checked, and the login screen itself is never built.
        Intent login = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(PatientLoginActivity.class.getName(), login.getComponent().getClassName());
        // nobody is signed in any more: no user, key or patient
        assertNull(AuthSession.INSTANCE.getCurrentUserId());
        assertNull(AuthSession.INSTANCE.getToken());
        assertNull(ServiceLocator.getInstance().getCurrentPatient());
    }

    /**
     * Each test starts here: HubDetailTest.signedIn, then a wait of up to twenty seconds for the
     * "My details" hub tile, so tiles are drawn before any drawer entry is clicked.
     */
    private static ActivityController<PatientTileActivity> signedIn() throws Exception {
        ActivityController<PatientTileActivity> home = HubDetailTest.signedIn();
        ScreenText.await(() -> HubDetailTest.within(home.get().getWindow().getDecorView(), HubLayoutView.class, "My details") != null, 20000);
        return home;
    }

    /** Leaves a screen the way the back key does, back to the home screen. */
    private static void back(ActivityController<?> screen, ActivityController<PatientTileActivity> home) {
        // The left screen is fully destroyed before home is paused and resumed, so only one of the
        // two is in the foreground afterwards.
        screen.pause().stop().destroy();
        home.pause().resume();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns null when
     * there is no Checkable; for a view that is not a ViewGroup, the loop condition fails at once.
     */
    private static Checkable checkable(View view) {
        if (view instanceof Checkable) {
            return (Checkable) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Checkable found = checkable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
