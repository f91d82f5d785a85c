/*
 * Checks the letters screens from a signed-in home. The classic Letters component lists both
 * letters; its download buttons open the PDF in PDFLetterActivity and the HTML letter in
 * BrowserActivity. The grid component opens both through BrowserActivity. The helpers find views
 * by text or type, climb from a text view to the parent that takes clicks or holds the download
 * button, scroll a RecyclerView until a row shows, and read the next started screen while passing
 * over the home screen. find, next and clickable are package-private so other tests reuse them.
 */
package com.belbemex.patientportal;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.core.ui.hyperlink.BrowserActivity;
import com.belbemex.core.ui.letters.PDFLetterActivity;
import com.belbemex.patientportal.ui.PatientTileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The patient's letters: the list from the portal, a letter opened as PDF and one as HTML. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PatientLettersTest {

    @Test
    public void lettersAreListedAndOpenAsPdfAndHtml() throws Exception {
        PatientTileActivity home = SignIn.signedIn(AppStart.server());
        View screen = home.getWindow().getDecorView();
        ScreenText.await(() -> Components.tile(screen, "Letters") != null, 20000);
        Components.place(home, "Letters", "d-letters", "Letters (classic)");
        ScreenText.await(() -> Components.shows(screen, "Appointment confirmation"), 20000);
        assertTrue(ScreenText.of(home), Components.shows(screen, "Clinic letter - neurology"));

        // the PDF letter: written to the cache and shown in the pdf.js viewer
        downloadButtonOf(screen, "Clinic letter - neurology").performClick();
        // next passes over any re-opened home screen, so this is the letter's screen.
        Intent pdf = next(home);
        assertEquals(PDFLetterActivity.class.getName(), pdf.getComponent().getClassName());
        // ISO-8859-1 maps each byte to one char, so the file's first four bytes compare directly
        // with "%PDF".
        assertTrue(new String(Files.readAllBytes(new File(pdf.getStringExtra("filePath")).toPath()), "ISO-8859-1").startsWith("%PDF"));
        PDFLetterActivity viewer = Robolectric.buildActivity(PDFLetterActivity.class, pdf).setup().get();
        String shown = shadowOf((WebView) find(viewer, WebView.class)).getLastLoadedUrl();
        // The viewer page is loaded from the app's assets with the cached file as its file
        // parameter.
        assertTrue(shown, shown.startsWith("file:///android_asset/pdfjs/web/viewer.html?file="));
        // a swipe to the left turns the page: the viewer page's goNext()
        WebView web = (WebView) find(viewer, WebView.class);
        // Each row is {action, x, eventTime}: x goes 600, 400, 200 at 0, 20 and 40 ms while y
        // stays 300, a 400 px move to the left.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 600, 0}, {MotionEvent.ACTION_MOVE, 400, 20}, {MotionEvent.ACTION_UP, 200, 40}}) {
            web.dispatchTouchEvent(MotionEvent.obtain(0, e[2], e[0], e[1], 300, 0));
        }
        // The swipe is turned into a javascript: URL load on the WebView.
        assertEquals("javascript:goNext()", shadowOf(web).getLastLoadedUrl());
        // Confirms that the bundled viewer page defines the function the swipe calls.
        assertTrue(new String(viewer.getAssets().open("pdfjs/web/viewer.html").readAllBytes(), "UTF-8").contains("function goNext()"));

        // the HTML letter: its page in the browser screen
        downloadButtonOf(screen, "Appointment confirmation").performClick();
        Intent html = next(home);
        assertEquals(BrowserActivity.class.getName(), html.getComponent().getClassName());
        // The html extra carries the letter's body; the message prints it if the check fails.
        assertTrue(html.getStringExtra("html"), html.getStringExtra("html").contains("Neurology outpatients is booked for 15 April"));
    }

    @Test
    public void lettersComponentListsTheFeedAndOpensLetters() throws Exception {
        PatientTileActivity home = SignIn.signedIn(AppStart.server());
        View screen = home.getWindow().getDecorView();
        ScreenText.await(() -> Components.tile(screen, "Letters") != null, 20000);
        // the letters grid on the API feeds (LetterMetadata, LetterContent)
        View letters = (View) Components.place(home, "Letters", "d-letters", "Letters").getView();
        // Waits for both the grid and its "Date" header, so rows are bound before searching them.
        ScreenText.await(() -> find(letters, RecyclerView.class) != null && Components.shows(letters, "Date"), 20000);
        RecyclerView grid = (RecyclerView) find(letters, RecyclerView.class);

        clickable(inView(grid, "Appointment confirmation"), "Appointment confirmation").performClick();
        Intent html = next(home);
        assertTrue(html.getStringExtra("html"), html.getStringExtra("html").contains("Neurology outpatients is booked for 15 April"));

        clickable(inView(grid, "Clinic letter - neurology"), "Clinic letter - neurology").performClick();
        Intent pdf = next(home);
        assertEquals(BrowserActivity.class.getName(), pdf.getComponent().getClassName());
        // The grid opens the PDF in BrowserActivity, passing the file path in the pdf extra rather
        // than filePath.
        assertTrue(new String(Files.readAllBytes(new File(pdf.getStringExtra("pdf")).toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    /** The grid, scrolled to the row with the text (a small tile shows only some rows). */
    private static View inView(RecyclerView grid, String text) throws InterruptedException {
        // The large upward scroll is clamped at the top, so the search always starts from the
        // first row.
        grid.scrollBy(0, -100000);
        // At most 50 steps of 40 px, about 2000 px down; each 20 ms pause lets the grid bind newly
        // shown rows.
        for (int i = 0; i < 50 && !Components.shows(grid, text); i++) {
            grid.scrollBy(0, 40);
            ScreenText.await(() -> false, 20);
        }
        // Fails with the text as the message if no row showed it.
        assertTrue(text, Components.shows(grid, text));
        return grid;
    }

    /** The view showing the text, or the one above it that takes its taps. */
    static View clickable(View screen, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        screen.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match only; with no match, get(0) throws IndexOutOfBoundsException.
        View view = found.get(0);
        // Climbs toward the root until a view with a click listener is reached.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View downloadButtonOf(View screen, String title) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        screen.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // findViewById searches the view and its descendants, so climbing stops at the first
        // ancestor whose subtree holds the row's download button.
        while (row.findViewById(com.graphnethealth.mygmphr.R.id.letter_download) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(com.graphnethealth.mygmphr.R.id.letter_download);
    }

    /**
     * The next screen the app opens; the home screen that sign-in opens is passed over (the login
     * screen can open it once more, after saved reports are uploaded).
     */
    static Intent next(Activity from) throws InterruptedException {
        Intent[] intent = new Intent[1];
        ScreenText.await(() -> {
            // Discards each start of the home screen. An intent with no component ends the loop
            // and is returned like any other.
            intent[0] = shadowOf(from).getNextStartedActivity();
            while (intent[0] != null && intent[0].getComponent() != null
                    && PatientTileActivity.class.getName().equals(intent[0].getComponent().getClassName())) {
                intent[0] = shadowOf(from).getNextStartedActivity();
            }
            // False keeps the wait polling until a screen other than home is started or 20 s pass,
            // in which case null is returned.
            return intent[0] != null;
        }, 20000);
        return intent[0];
    }

    static View find(Activity activity, Class<? extends View> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    /**
     * Depth-first search in child order: a view of the type is returned itself, otherwise the
     * first match among its descendants, or null.
     */
    static View find(View view, Class<? extends View> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
