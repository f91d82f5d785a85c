package com.belbemex.patientportal;

import android.app.Activity;
import android.view.View;

import com.belbemex.core.R;
import com.belbemex.core.views.containers.gridlayout.GridBodyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import portalstub.PortalServer;

import static com.belbemex.patientportal.HubDetailTest.find;
import static com.belbemex.patientportal.HubDetailTest.openTile;
import static com.belbemex.patientportal.HubDetailTest.signedIn;
import static com.belbemex.patientportal.HubDetailTest.within;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** A hub's detail grid: its pages. */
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
        int requests = server.requests("APIDataFeeds/ExecuteApiFeed");
        body.findViewById(R.id.NEXT_PAGE_BUTTON).performClick();
        ScreenText.await(() -> find(body, "Kidney function") != null, 20000);
        assertEquals(requests + 1, server.requests("APIDataFeeds/ExecuteApiFeed"));
        assertNotNull(ScreenText.of(hub), find(body, "Liver function"));
        assertNotNull(ScreenText.of(hub), find(body, "3-4 of 5 items"));
        assertNull(ScreenText.of(hub), find(body, "Full blood count"));
    }

}
