/*
 * Opens three kinds of content in BrowserActivity from a signed-in home screen: a tile link's URL,
 * an HTML string through openBrowser and a local PDF through openWebPage. For each, it checks what
 * the page's WebView was given. It also hands the page's web client a mailto link and checks the
 * send intent that results.
 */
package com.belbemex.patientportal;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.belbemex.core.configuration.ActivityNavigator;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.ui.hyperlink.BrowserActivity;
import com.belbemex.patientportal.ui.PatientTileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser: a link's URL, HTML content and a local PDF; a mailto link becomes a send intent. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BrowserTest {

    @Test
    public void browserShowsAUrlHtmlAndALocalPdfAndSendsMail() throws Exception {
        PatientTileActivity home = SignIn.signedIn(AppStart.server());
        View screen = home.getWindow().getDecorView();
        // The link shows only after the home tiles have loaded, so this waits up to 20000 ms.
        ScreenText.await(() -> Components.shows(screen, "https://www.nhs.uk"), 20000);

        // the Services tile's hyperlink opens its URL in the browser screen
        PatientLettersTest.clickable(screen, "https://www.nhs.uk").performClick();
        BrowserActivity page = open(PatientLettersTest.next(home));
        // The WebView is found by its class, not by an id.
        WebView web = (WebView) PatientLettersTest.find(page, WebView.class);
        assertEquals("https://www.nhs.uk", shadowOf(web).getLastLoadedUrl());

        // a mailto link on the page: a send intent to the address
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:clinic@example.org?subject=Appointment");
        // getNextStartedActivity removes the intent from the queue, so later calls see only later
        // starts.
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"clinic@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Appointment", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        ActivityNavigator navigator = CoreApplication.getInstance().getActivityNavigator();
        // The string is HTML content rather than a URL, so it reaches the WebView through
        // loadData, which the check below reads.
        navigator.openBrowser(home, "<p>Your results are ready</p>");
        WebView html = (WebView) PatientLettersTest.find(open(PatientLettersTest.next(home)), WebView.class);
        assertEquals("<p>Your results are ready</p>", shadowOf(html).getLastLoadData().data);

        File pdf = File.createTempFile("letter", ".pdf");
        // The file holds only a PDF header. The check below reads the URL the page loaded, not the
        // rendered document.
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        navigator.openWebPage(home, pdf.getPath());
        WebView viewer = (WebView) PatientLettersTest.find(open(PatientLettersTest.next(home)), WebView.class);
        String shown = shadowOf(viewer).getLastLoadedUrl();
        // A PDF path opens the bundled pdf.js viewer with the file in its query, so the URL ends
        // with the temp file's name. If the check fails, its message shows the URL that was
        // actually loaded.
        assertTrue(shown, shown.startsWith("file:///android_asset/pdfjs/web/viewer.html?file=") && shown.endsWith(pdf.getName()));
    }

    /**
     * The intent's target is checked first, so a start aimed at another screen fails here. setup
     * then takes the page through create, start and resume.
     */
    private static BrowserActivity open(Intent intent) {
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }
}
