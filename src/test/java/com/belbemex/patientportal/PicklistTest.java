package com.belbemex.patientportal;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belbemex.core.models.hub.HubData;
import com.belbemex.core.views.components.UISearchablePicklist;
import com.fasterxml.jackson.databind.JsonNode;
import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The searchable picklist of a form (it searches only inside one): the seizure form's "Medication taken".
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PicklistTest {

    @Test
    public void picklistQueriesThreeCharactersFiltersTheRestLocallyAndShowsThePick() throws Exception {
        Activity detail = newSeizureDiary();
        UISearchablePicklist view = (UISearchablePicklist) PatientLettersTest.find(detail, UISearchablePicklist.class);
        assertNotNull(FormsTest.shown(detail), view);
        // typing goes to the field's overlay editor, which opens and takes the focus when the field takes it
        view.getTextView().requestFocus();
        View focused = detail.getWindow().getDecorView().findFocus();
        assertTrue(FormsTest.shown(detail), focused instanceof TextView && focused != view.getTextView());
        TextView text = (TextView) focused;
        int before = AppStart.server().stored("Searches").size();
        text.setText("Lev");
        ScreenText.await(() -> view.getSearchResults() != null, 20000);
        text.setText("Leve");
        text.setText("Levetiracetam 5");
        List<String> shown = new ArrayList<>();
        view.getSearchResults().forEach(r -> shown.add(r.getValue()));
        JsonNode searches = AppStart.server().stored("Searches");
        assertEquals(before + 1, searches.size());
        assertEquals("Lev", searches.get(before).path("SearchTerm").asText());
        assertEquals(Arrays.asList("Levetiracetam 5", "Levetiracetam 500mg tablets"), shown);
        // the results list shows them in lower case; the one picked fills the field
        assertTrue(FormsTest.shown(detail), framesUntil(() -> FormsTest.shown(detail).contains("levetiracetam 500mg tablets")));
        FormsTest.tap(detail, "levetiracetam 500mg tablets");
        assertTrue(FormsTest.shown(detail), framesUntil(() -> FormsTest.shown(detail).contains("Levetiracetam 500mg tablets")));
    }

    /** A new seizure diary's form, once its rows (the medication field among them) are laid out. */
    private static Activity newSeizureDiary() throws Exception {
        HubData fresh = new HubData();
        fresh.setHubId(FormsTest.SEIZURES);
        Activity detail = FormsTest.seizureForm(null, fresh);
        assertTrue(FormsTest.shown(detail), FormsTest.showing(detail, "Create a new Seizure diary"));
        detail.findViewById(R.id.createDocumentButton).performClick();
        framesUntil(() -> PatientLettersTest.find(detail, UISearchablePicklist.class) != null
                && PatientLettersTest.find(detail, UISearchablePicklist.class).getHeight() > 0);
        return detail;
    }

    /** Lets time pass frame by frame (the layout passes that size the form's rows and the results list) until the condition holds. */
    private static boolean framesUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        return ScreenText.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.getAsBoolean();
        }, 20000);
    }

    @Test
    public void aResultThatIsTheTypedTextStaysListedWhenTheTextChanges() throws Exception {
        Activity detail = newSeizureDiary();
        UISearchablePicklist view = (UISearchablePicklist) PatientLettersTest.find(detail, UISearchablePicklist.class);
        view.getTextView().requestFocus();
        TextView text = (TextView) detail.getWindow().getDecorView().findFocus();
        // the whole name typed at once: the portal's results hold it, then a shorter text filters them
        text.setText("Levetiracetam 500mg tablets");
        ScreenText.await(() -> view.getSearchResults() != null, 20000);
        text.setText("Levetiracetam 500mg");
        List<String> shown = new ArrayList<>();
        view.getSearchResults().forEach(r -> shown.add(r.getValue()));
        assertEquals(Arrays.asList("Levetiracetam 500mg", "Levetiracetam 500mg tablets"), shown);
    }

    @Test
    public void theFieldOpensItsEditorAgainRightAfterAPressOutsideClosedIt() throws Exception {
        Activity detail = newSeizureDiary();
        UISearchablePicklist view = (UISearchablePicklist) PatientLettersTest.find(detail, UISearchablePicklist.class);
        view.getTextView().requestFocus();
        View editor = detail.getWindow().getDecorView().findFocus();
        assertTrue(FormsTest.shown(detail), editor instanceof TextView && editor != view.getTextView());
        // a press outside the editor closes it, and the field, tapped again at once, opens it again
        long now = SystemClock.uptimeMillis();
        detail.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        detail.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        view.getTextView().requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(FormsTest.shown(detail), editor.isShown() && editor.hasFocus());
    }

    @Test
    public void aPressOnTheFormAfterTheEditorClosedReachesTheForm() throws Exception {
        Activity detail = newSeizureDiary();
        UISearchablePicklist view = (UISearchablePicklist) PatientLettersTest.find(detail, UISearchablePicklist.class);
        view.getTextView().requestFocus();
        long now = SystemClock.uptimeMillis();
        detail.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        detail.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // with the editor closed, a press on one of the form's check boxes ticks it
        CheckBox box = (CheckBox) HubDetailTest.find(detail.getWindow().getDecorView(), "Generalised");
        int[] at = new int[2];
        box.getLocationInWindow(at);
        float x = at[0] + box.getWidth() / 2f, y = at[1] + box.getHeight() / 2f;
        boolean before = box.isChecked();
        now = SystemClock.uptimeMillis();
        detail.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        detail.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FormsTest.shown(detail), box.isChecked() != before);
    }
}
