/*
 * Drives the detail grid of hubs opened from a signed-in home screen. It reaches views through
 * HubDetailTest's signedIn, openTile, within and find helpers, which match views by their shown
 * text. One test pages the grid forward and counts the feed requests the PortalServer received.
 * The other opens the full-page view from a row, runs the sort screen by hand and checks the
 * vertical order of two rows through top. The looper is paused, so each wait for asynchronous work
 * goes through ScreenText.await.
 */
package com.belbemex.patientportal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.belbemex.core.R;
import com.belbemex.core.ui.CoreClickThroughActivity;
import com.belbemex.core.ui.filter.LocalDataFilteringActivity;
import com.belbemex.core.views.containers.gridlayout.GridBodyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import portalstub.PortalServer;

import static com.belbemex.patientportal.HubDetailTest.find;
import static com.belbemex.patientportal.HubDetailTest.openTile;
import static com.belbemex.patientportal.HubDetailTest.signedIn;
import static com.belbemex.patientportal.HubDetailTest.within;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A hub's detail grid: its pages, the full-page view of its rows and the sort offered there. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GridTest {

    @Test
    public void theNextPageButtonLoadsAndShowsTheNextPage() throws Exception {
        PortalServer server = AppStart.server();
        Activity hub = openTile(signedIn().get(), "Test results", "Levetiracetam level").get();
        View body = within(hub.getWindow().getDecorView(), GridBodyView.class, "Full blood count");
        // the portal pages the feed two results at a time: the first page of five results
        assertNotNull(ScreenText.of(hub), find(body, "1-2 of 5 items"));
        assertNull(ScreenText.of(hub), find(body, "Liver function"));
        // The count is read just before the click, so the check below counts only the feed calls
        // the click caused, whatever sign-in and the first page already made.
        int requests = server.requests("APIDataFeeds/ExecuteApiFeed");
        body.findViewById(R.id.NEXT_PAGE_BUTTON).performClick();
        // Kidney function appears only once the second page is drawn. With five results at two per
        // page, the range text moves from 1-2 to 3-4 and Full blood count leaves the body.
        ScreenText.await(() -> find(body, "Kidney function") != null, 20000);
        assertEquals(requests + 1, server.requests("APIDataFeeds/ExecuteApiFeed"));
        assertNotNull(ScreenText.of(hub), find(body, "Liver function"));
        assertNotNull(ScreenText.of(hub), find(body, "3-4 of 5 items"));
        assertNull(ScreenText.of(hub), find(body, "Full blood count"));
    }

    @Test
    public void theFullPageViewsSortPutsTheRowsInTheChosenOrder() throws Exception {
        // a row opens the full-page view of the rows
        Activity page = fullPage();
        assertNotNull(ScreenText.of(page), find(page.getWindow().getDecorView(), "Levetiracetam level"));
        assertNotNull(ScreenText.of(page), find(page.getWindow().getDecorView(), "18 mg/L"));
        assertNotNull(ScreenText.of(page), find(page.getWindow().getDecorView(), "2024-02-20"));
        // The unsorted order is checked first, so the reversed order asserted at the end is a real
        // change made by the sort.
        assertTrue(ScreenText.of(page), top(page, "Full blood count", "Vitamin D"));
        ShadowActivity shadow = shadowOf(page);
        // Robolectric only records the sort screen that the menu item starts. The test builds
        // LocalDataFilteringActivity from that recorded intent and later hands its result back
        // itself.
        shadow.clickMenuItem(R.id.clickThroughMenuItem);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        Activity filter = Robolectric.buildActivity(LocalDataFilteringActivity.class, request.intent).setup().get();
        // sort by the test's name, descending
        Spinner sortBy = spinnerWith(filter.getWindow().getDecorView(), "(unsorted)");
        // Selects the entry whose text is Test. If no entry matches, the loop selects nothing.
        for (int i = 0; i < sortBy.getCount(); i++) {
            if ("Test".equals(sortBy.getItemAtPosition(i))) sortBy.setSelection(i);
        }
        ((CheckBox) find(filter.getWindow().getDecorView(), "Ascending")).setChecked(false);
        ((Button) find(filter.getWindow().getDecorView(), "Apply")).performClick();
        // Handing the filter's result code and intent back through the page's shadow is what
        // delivers the chosen sort to the page. Without it, the page never re-sorts.
        shadow.receiveResult(request.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Rows reorder asynchronously, so the page is polled for up to 10000 ms until Vitamin D
        // sits above Full blood count.
        ScreenText.await(() -> top(page, "Vitamin D", "Full blood count"), 10000);
        assertTrue(ScreenText.of(page), top(page, "Vitamin D", "Full blood count"));
    }

    /** The full-page view that a tap on the Results history grid's rows opens. */
    private static Activity fullPage() throws Exception {
        Activity hub = openTile(signedIn().get(), "Results history", "Vitamin D").get();
        // The tapped view is the ROW_CONTAINER inside the grid body that holds Vitamin D.
        within(hub.getWindow().getDecorView(), GridBodyView.class, "Vitamin D").findViewById(R.id.ROW_CONTAINER).performClick();
        // next waits for the started intent, checks that it targets CoreClickThroughActivity and
        // returns that screen already set up.
        Activity page = HubDetailTest.next(hub, CoreClickThroughActivity.class).get();
        // the cells are built off the main thread
        ScreenText.await(() -> find(page.getWindow().getDecorView(), "18 mg/L") != null && find(page.getWindow().getDecorView(), "2023-05-30") != null, 20000);
        return page;
    }

    /** Whether the first text shows above the second. */
    private static boolean top(Activity activity, String first, String second) {
        View a = find(activity.getWindow().getDecorView(), first);
        View b = find(activity.getWindow().getDecorView(), second);
        int[] pa = new int[2];
        int[] pb = new int[2];
        // If either text is missing, the order is unknown and the method returns false, which lets
        // await keep polling instead of failing.
        if (a == null || b == null) return false;
        a.getLocationInWindow(pa);
        b.getLocationInWindow(pb);
        // Index 1 holds the window y coordinate, and a smaller y is higher: a y of 120 against 340
        // gives true. Equal y gives false.
        return pa[1] < pb[1];
    }

    private static Spinner spinnerWith(View view, String item) {
        // Walks the tree depth first and returns the first Spinner whose entry at position 0
        // equals the text, so the match depends on that entry being first.
        if (view instanceof Spinner && item.equals(((Spinner) view).getItemAtPosition(0))) return (Spinner) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Spinner found = spinnerWith(((ViewGroup) view).getChildAt(i), item);
                if (found != null) return found;
            }
        }
        return null;
    }
}
