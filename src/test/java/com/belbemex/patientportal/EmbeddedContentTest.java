/*
 * Robolectric tests of content embedded in the portal, each signing in against AppStart's server
 * and waiting for the Services tile. Two tests place a component on the home screen with
 * Components.place, and one opens the Services hub's own screen. No WebView renders anything here:
 * the tests read what the shadow WebView recorded from loadDataWithBaseURL, loadData or loadUrl.
 * Because content is produced asynchronously under the paused looper, each check is preceded by a
 * ScreenText.await of up to twenty seconds.
 */
package com.belbemex.patientportal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.belbemex.core.views.components.UINhsWidget;
import com.belbemex.patientportal.ui.PatientTileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowWebView;

import unnamed.DataComponentView;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Content the portal embeds: a Power BI report, an NHS.UK widget and the GP record (MIG). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EmbeddedContentTest {

    @Test
    public void powerBiReportIsEmbeddedFromItsReportDetails() throws Exception {
        PatientTileActivity home = services();
        DataComponentView report = Components.place(home, "Services", "d-services", "My activity");
        WebView web = (WebView) PatientLettersTest.find((View) report.getView(), WebView.class);
        // The report page is loaded as data with a base URL once its details arrive, so the test
        // waits until the shadow has recorded such a load.
        ScreenText.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 20000);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The page must reference the report id from its details and carry an "accessToken" field;
        // the token's value itself is not checked.
        assertTrue(page, page.contains("powerbi-report.html?reportId=9a8b7c6d-5e4f-4a3b-9c2d-1e0f9a8b7c6d"));
        assertTrue(page, page.contains("\"accessToken\""));
    }

    @Test
    public void nhsWidgetShowsTheServedWidget() throws Exception {
        // the Services hub's own widget, which its detail grid makes off the main thread
        View hub = openServices(services()).getWindow().getDecorView();
        // The widget view is polled for first, and only then is its WebView searched for inside
        // it.
        ScreenText.await(() -> PatientLettersTest.find(hub, UINhsWidget.class) != null, 20000);
        WebView web = (WebView) PatientLettersTest.find(PatientLettersTest.find(hub, UINhsWidget.class), WebView.class);
        // shown covers both ways the widget may load, as data or as a URL, and stays null until
        // either has happened.
        ScreenText.await(() -> shown(web) != null, 20000);
        assertTrue(String.valueOf(shown(web)), String.valueOf(shown(web)).contains("/content/nhs-widget.js"));
    }

    @Test
    public void gpRecordListsItsRequestTypesAndShowsAContent() throws Exception {
        PatientTileActivity home = services();
        View screen = home.getWindow().getDecorView();
        DataComponentView mig = Components.place(home, "Services", "d-services", "GP record");
        // Waiting for "Medications" shows the list of request types has been drawn before the
        // other labels are checked.
        ScreenText.await(() -> Components.shows(screen, "Medications"), 20000);
        // the types the MIG has content for: summary and medications, no immunisations
        assertTrue(ScreenText.of(home), Components.shows(screen, "Summary"));
        assertTrue(ScreenText.of(home), !Components.shows(screen, "Immunisations"));
        // no create-new label (no new document types) and no empty message beside the listed types
        assertTrue(ScreenText.of(home), !Components.shows(screen, "No Item Found") && !Components.shows(screen, "Add New Document"));
        // Both the WebView and its first data load are polled for, since the content view can
        // appear after the type list.
        ScreenText.await(() -> PatientLettersTest.find((View) mig.getView(), WebView.class) != null
                && shadowOf((WebView) PatientLettersTest.find((View) mig.getView(), WebView.class)).getLastLoadData() != null, 20000);
        WebView web = (WebView) PatientLettersTest.find((View) mig.getView(), WebView.class);
        assertTrue(shadowOf(web).getLastLoadData().data, shadowOf(web).getLastLoadData().data.contains("GP summary for Alice Example"));

        // Tapping a type reloads the same WebView, so the wait watches its last loaded data change
        // to that type's content.
        PatientLettersTest.clickable(screen, "Medications").performClick();
        ScreenText.await(() -> shadowOf(web).getLastLoadData().data.contains("Levetiracetam"), 20000);
        assertTrue(shadowOf(web).getLastLoadData().data, shadowOf(web).getLastLoadData().data.contains("Levetiracetam 500mg twice daily"));
    }

    private static PatientTileActivity services() throws Exception {
        // Signs in and waits up to twenty seconds for the Services tile, so every test starts with
        // the tile drawn.
        PatientTileActivity home = SignIn.signedIn(AppStart.server());
        ScreenText.await(() -> Components.tile(home.getWindow().getDecorView(), "Services") != null, 20000);
        return home;
    }

    /** Opens the Services tile's hub as a tap on the tile does (in the screen the app picks for it). */
    static Activity openServices(Activity home) throws Exception {
        ScreenText.await(() -> Components.tile(home.getWindow().getDecorView(), "Services") != null, 20000);
        // The loop has no body: each call removes one queued intent, so the queue is emptied and
        // PatientLettersTest.next then returns the intent this tile click starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // earlier screens' intents
        }
        Components.tile(home.getWindow().getDecorView(), "Services").performClick();
        Intent intent = PatientLettersTest.next(home);
        // The activity class is read from the intent's component, so the hub opens in whichever
        // screen the app chose and is built and set up with that same intent.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Prefers data loaded with a base URL and falls back to the last loaded URL; returns null when
     * neither has happened yet.
     */
    private static String shown(WebView web) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
        return data != null ? data.data : shadowOf(web).getLastLoadedUrl();
    }
}
