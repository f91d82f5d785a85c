/*
 * Drives app settings after sign-in. It covers communication preferences loaded from and saved to
 * the PortalServer, their screen rebuilt after recreation, pairing a record with a code, and
 * linking health services through OAuth 2 and OAuth 1 sign-in screens. Robolectric only records
 * the screens the app starts, so each test builds the next activity from the recorded intent. For
 * screens started for a result, the test hands the result back with receiveResult. Views are found
 * by text through withText and rows through rowOf, and outcomes are checked both on screen and in
 * what the PortalServer stored.
 */
package com.belbemex.patientportal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belbemex.core.ui.healthservice.OAuth1LoginActivity;
import com.belbemex.core.ui.healthservice.OAuth2LoginActivity;
import com.belbemex.core.ui.portal.pairing.RegPairingActivity;
import com.belbemex.patientportal.ui.PatientAppSettingsActivity;
import com.graphnethealth.mygmphr.R;
import com.belbemex.patientportal.ui.PatientTileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portalstub.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App settings' communication preferences and health services (Fitbit linked through its OAuth sign-in, then unlinked; Garmin Connect through OAuth 1); pairing by code. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LettersTest {

    /** The visible view showing the given text. */
    static View withText(android.app.Activity activity, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // The platform matches text that contains the string, ignoring case, so a longer label
        // holding it can be returned. The first match in tree order wins.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The list row (a RecyclerView item) that holds the view. */
    static View rowOf(View view) {
        // The view must lie inside a RecyclerView. The loop climbs until the parent above is one
        // and returns the child directly under it.
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The app settings' section, opened as the home screen's drawer opens the settings after sign-in. */
    private static PatientAppSettingsActivity settings(int section) throws Exception {
        // SignIn.signedIn returns the home screen, whose tvAppSettings entry starts the settings
        // screen. The test builds that screen from the recorded intent.
        PatientTileActivity tiles = SignIn.signedIn(AppStart.server());
        tiles.findViewById(R.id.tvAppSettings).performClick();
        PatientAppSettingsActivity settings = Robolectric.buildActivity(PatientAppSettingsActivity.class,
                shadowOf(tiles).getNextStartedActivity()).setup().get();
        // The section title is read from the string resource, and tapping its row opens the
        // section inside the same activity, which is then returned.
        ScreenText.await(() -> withText(settings, settings.getString(section)) != null, 5000);
        rowOf(withText(settings, settings.getString(section))).performClick();
        return settings;
    }

    @Test
    public void communicationPreferencesLoadAndSave() throws Exception {
        PatientAppSettingsActivity settings = settings(R.string.comm_pref);
        // loaded from the portal: the patient's email address, postal letters off
        ScreenText.await(() -> ScreenText.of(settings).contains("alice.example@example.org"), 10000);
        View postal = withText(settings, "Postal correspondence");
        // Postal letters start off, so after one tap and a submit, the portal must store them as
        // on.
        assertFalse(((Checkable) postal).isChecked());
        ((View) postal.getParent()).performClick(); // the postal row takes the tap
        withText(settings, settings.getString(R.string.submit)).performClick();
        ScreenText.await(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals(settings.getString(R.string.comm_pref_save_success), ShadowToast.getTextOfLatestToast());

        // the portal kept the change: opened again, postal letters are on
        PatientAppSettingsActivity again = Robolectric.buildActivity(PatientAppSettingsActivity.class).setup().get();
        // A fresh activity opens the section by its key, so what it shows comes back from the
        // portal, not from the first screen.
        again.showSettings("patient_pref_communications");
        ScreenText.await(() -> ScreenText.of(again).contains("alice.example@example.org"), 10000);
        assertTrue(((Checkable) withText(again, "Postal correspondence")).isChecked());

        // edit mode: the address's remove icon takes it out, and the preferences are saved without it
        withText(again, "Add a phone number").performClick();
        // A condition that is never true makes this step a 200 ms pause, letting edit mode settle
        // before the row is read.
        ScreenText.await(() -> false, 200);
        ViewGroup row = (ViewGroup) withText(again, "alice.example@example.org").getParent();
        // The address row's last child is taken as its remove icon.
        row.getChildAt(row.getChildCount() - 1).performClick();
        withText(again, again.getString(R.string.submit)).performClick();
        // The save is checked on the stored CommunicationPreferences document rather than on
        // screen, by waiting for the removed address to vanish from it.
        ScreenText.await(() -> !AppStart.server().stored("CommunicationPreferences").toString().contains("alice.example@"), 10000);
        assertFalse(AppStart.server().stored("CommunicationPreferences").toString().contains("alice.example@"));
    }

    @Test
    public void communicationPreferencesOpenedAgainAreSavedOnce() throws Exception {
        PatientAppSettingsActivity settings = settings(R.string.comm_pref);
        ScreenText.await(() -> ScreenText.of(settings).contains("alice.example@example.org"), 10000);
        // back to the settings list, and the communication preferences opened again
        settings.onBackPressed();
        ScreenText.await(() -> withText(settings, settings.getString(R.string.comm_pref)) != null, 5000);
        rowOf(withText(settings, settings.getString(R.string.comm_pref))).performClick();
        ScreenText.await(() -> ScreenText.of(settings).contains("alice.example@example.org"), 10000);
        ((View) withText(settings, "Postal correspondence").getParent()).performClick();
        withText(settings, settings.getString(R.string.submit)).performClick();
        ScreenText.await(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        // The extra 500 ms after the toast gives any second save time to arrive before the
        // requests are counted.
        ScreenText.await(() -> false, 500);
        assertEquals(1, AppStart.server().requests("CommunicationPreferences/SavePatientPreferences"));
    }

    @Test
    public void communicationPreferencesScreenIsMadeAgainWhenTheScreenTurns() throws Exception {
        PatientTileActivity tiles = SignIn.signedIn(AppStart.server());
        tiles.findViewById(R.id.tvAppSettings).performClick();
        ActivityController<PatientAppSettingsActivity> settings = Robolectric.buildActivity(PatientAppSettingsActivity.class,
                shadowOf(tiles).getNextStartedActivity()).setup();
        ScreenText.await(() -> withText(settings.get(), settings.get().getString(R.string.comm_pref)) != null, 5000);
        rowOf(withText(settings.get(), settings.get().getString(R.string.comm_pref))).performClick();
        ScreenText.await(() -> ScreenText.of(settings.get()).contains("alice.example@example.org"), 10000);
        // the screen turns: the system makes it and its fragments again from their saved state
        settings.recreate();
        ScreenText.await(() -> withText(settings.get(), settings.get().getString(R.string.comm_pref)) != null, 5000);
        // The section title showing again means the activity and its fragments were rebuilt from
        // saved state without failing.
        assertTrue(ScreenText.of(settings.get()), withText(settings.get(), settings.get().getString(R.string.comm_pref)) != null);
    }

    @Test
    public void pairingWithACodeConnectsTheRecord() throws Exception {
        RegPairingActivity pairing = pair(SignIn.signedIn(AppStart.server()), "48217"); // the seeded registration's code
        assertEquals("You are now connected to Alice", ((TextView) pairing.findViewById(R.id.success_text)).getText().toString());
    }

    /** Pairs the signed-in patient's record through the "pair with a code" screen with the registration's code. */
    static RegPairingActivity pair(Activity home, String code) throws Exception {
        // what the "pair with a code" component opens
        RegPairingActivity.Launcher.start(home);
        // Launcher.start records an intent on the home screen, and the pairing screen is built
        // from it. retryButton is tapped first, and the code fields only appear after that, hence
        // the wait for etCode1.
        RegPairingActivity pairing = Robolectric.buildActivity(RegPairingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        pairing.findViewById(R.id.retryButton).performClick();
        ScreenText.await(() -> pairing.findViewById(R.id.etCode1) != null, 5000);
        // Each of the five fields gets one character, so code needs at least five characters. With
        // 48217, etCode1 gets 4 and etCode5 gets 7.
        int[] fields = {R.id.etCode1, R.id.etCode2, R.id.etCode3, R.id.etCode4, R.id.etCode5};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) pairing.findViewById(fields[i])).setText(code.substring(i, i + 1));
        }
        // btnHelp moves on to the identity step, whose dob field is built later, hence the wait.
        pairing.findViewById(R.id.btnHelp).performClick();
        ScreenText.await(() -> pairing.findViewById(R.id.dob) != null, 10000);
        // append delivers the date-of-birth characters one at a time, as typing would, rather than
        // in a single setText.
        for (char c : "12041980".toCharArray()) {
            ((EditText) pairing.findViewById(R.id.dob)).append(String.valueOf(c));
        }
        ((EditText) pairing.findViewById(R.id.pairing_data)).setText("LS1 4AP");
        pairing.findViewById(R.id.submit).performClick();
        // success_text only appears once the submitted details are accepted.
        ScreenText.await(() -> pairing.findViewById(R.id.success_text) != null, 10000);
        return pairing;
    }

    @Test
    public void fitbitIsLinkedThroughItsSignInAndUnlinked() throws Exception {
        PortalServer server = AppStart.server();
        PatientAppSettingsActivity settings = settings(R.string.health_services);
        ScreenText.await(() -> withText(settings, "Fitbit") != null, 10000);

        // tapping the row opens Fitbit's sign-in in the browser; the stand-in's page hands back the code
        ((View) withText(settings, "Fitbit").getParent()).performClick();
        // The row starts OAuth2LoginActivity for a result. That screen in turn starts a browser
        // intent whose data is the sign-in URL.
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        ActivityController<OAuth2LoginActivity> oauth = Robolectric.buildActivity(OAuth2LoginActivity.class, asked.intent).setup();
        Intent browser = shadowOf(oauth.get()).getNextStartedActivity();
        // redirectFor turns the sign-in URL into the redirect that the browser would deliver,
        // through the PortalServer.
        String redirect = SignInStandIn.redirectFor(server, browser.getData().toString());
        // The redirect arrives as a new intent between pause and resume, as when the browser
        // returns to a screen that is still alive.
        oauth.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).resume();
        // isFinishing shows the screen has set its result, so the result code and intent read next
        // are final.
        ScreenText.await(oauth.get()::isFinishing, 10000);
        shadowOf(settings).receiveResult(asked.intent, shadowOf(oauth.get()).getResultCode(), shadowOf(oauth.get()).getResultIntent());

        // The wait needs both the stored link and the switch to change, because the switch updates
        // only after the portal replies.
        ScreenText.await(() -> links(server) == 1 && switchOf(settings).isChecked(), 10000);
        assertEquals(1, links(server));
        assertTrue(switchOf(settings).isChecked());

        // tapping the linked row asks first, then unlinks
        ((View) withText(settings, "Fitbit").getParent()).performClick();
        // The linked row asks first in an AlertDialog, and its positive button confirms the
        // unlink.
        ScreenText.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenText.await(() -> links(server) == 0 && !switchOf(settings).isChecked(), 10000);
        assertEquals(0, links(server));
    }

    @Test
    public void garminConnectIsLinkedThroughItsOAuth1SignIn() throws Exception {
        PortalServer server = AppStart.server();
        PatientAppSettingsActivity settings = settings(R.string.health_services);
        ScreenText.await(() -> withText(settings, "Garmin Connect") != null, 10000);

        // the sign-in gets a request token, opens the confirm page, and takes the callback with the verifier
        ((View) withText(settings, "Garmin Connect").getParent()).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        ActivityController<OAuth1LoginActivity> oauth = Robolectric.buildActivity(OAuth1LoginActivity.class, asked.intent).setup();
        WebView page = oauth.get().findViewById(R.id.webView);
        // The OAuth 1 screen loads its confirm page into its own WebView after fetching a request
        // token, so this wait also covers that request.
        ScreenText.await(() -> shadowOf(page).getLastLoadedUrl() != null, 10000);
        String callback = SignInStandIn.redirectFor(server, shadowOf(page).getLastLoadedUrl());
        // Calling the WebView client's shouldOverrideUrlLoading with the callback hands the
        // verifier to the screen, as a page navigation would.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback);
        ScreenText.await(oauth.get()::isFinishing, 10000);
        shadowOf(settings).receiveResult(asked.intent, shadowOf(oauth.get()).getResultCode(), shadowOf(oauth.get()).getResultIntent());

        ScreenText.await(() -> links(server) == 1, 10000);
        // The stored link's Id checks that the link belongs to the OAuth 1 service, beyond merely
        // counting links.
        assertEquals("GarminConnect", server.stored("Accounts").get(0).path("ServiceLinks").get(0).path("Id").asText());
    }

    /** Fitbit's switch (the rows come in no fixed order). */
    private static Checkable switchOf(PatientAppSettingsActivity settings) {
        // The switch is looked up afresh from the row's text on each call, so the current row's
        // switch is read after any rebinding.
        return ((View) withText(settings, "Fitbit").getParent()).findViewById(R.id.serviceSwitch);
    }

    /** The service links the stand-in keeps for the signed-in (seeded NHS) account. */
    private static int links(PortalServer server) {
        // get(0) needs at least one stored account. Jackson's path returns a missing node with
        // size 0, so an account without ServiceLinks counts 0.
        return server.stored("Accounts").get(0).path("ServiceLinks").size();
    }

    @Test
    public void fitbitIsLinkedWhenItsSignInScreenWasMadeAgainWhileTheBrowserWasOpen() throws Exception {
        PortalServer server = AppStart.server();
        PatientAppSettingsActivity settings = settings(R.string.health_services);
        ScreenText.await(() -> withText(settings, "Fitbit") != null, 10000);
        ((View) withText(settings, "Fitbit").getParent()).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        ActivityController<OAuth2LoginActivity> oauth = Robolectric.buildActivity(OAuth2LoginActivity.class, asked.intent).setup();
        // The redirect is worked out before the screen is destroyed, from the URL in the browser
        // intent it started.
        String redirect = SignInStandIn.redirectFor(server, shadowOf(oauth.get()).getNextStartedActivity().getData().toString());
        // the system ends the screen behind the browser, and makes it again from its saved state for the redirect
        android.os.Bundle saved = new android.os.Bundle();
        // saveInstanceState fills the Bundle before destroy. The new controller then runs create,
        // restoreInstanceState and postCreate with it, the order the platform uses when
        // rebuilding, before the redirect arrives through newIntent. The link succeeds only if
        // what the sign-in needs survives in that Bundle.
        oauth.pause().stop().saveInstanceState(saved).destroy();
        ActivityController<OAuth2LoginActivity> again = Robolectric.buildActivity(OAuth2LoginActivity.class, asked.intent)
                .create(saved).start().restoreInstanceState(saved).postCreate(saved)
                .newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).resume();
        ScreenText.await(again.get()::isFinishing, 10000);
        shadowOf(settings).receiveResult(asked.intent, shadowOf(again.get()).getResultCode(), shadowOf(again.get()).getResultIntent());
        ScreenText.await(() -> links(server) == 1, 10000);
        assertEquals(1, links(server));
    }
}
