/*
 * Exercises the app's offline store against a PortalServer. downloadBriefcase signs in, runs
 * OfflineBriefcaseService on the intent that BriefcaseServiceHelper queues, and waits for a
 * last-updated time. The tests then cut the network and read hub layouts, a letter and an uncached
 * patient record. They also age the briefcase batches and a cache file by eight days and run
 * BackgroundSyncTask to see them removed. A third holds an audit while offline, then syncs it and
 * checks what the server stored. Request counts taken before each step separate reads served from
 * the cache from requests sent to the server.
 */
package com.belbemex.patientportal;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belbemex.core.communication.ApiControlRegistry;
import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.CachingCommsBroker;
import com.belbemex.core.communication.NoCachedDataException;
import com.belbemex.core.communication.OfflineAuditManager;
import com.belbemex.core.communication.api.letter.GetLetterContent;
import com.belbemex.core.communication.api.patient.GetPatient;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.persistence.entity.BriefcaseTable;
import com.belbemex.core.models.hub.HubLayoutContainerModel;
import com.belbemex.core.models.letters.BaseAttachment;
import com.belbemex.core.models.patient.PatientSearchResult;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.security.UserId;
import com.belbemex.core.services.OfflineBriefcaseService;
import com.belbemex.core.threads.BackgroundSyncTask;
import com.belbemex.core.ui.CoreBaseActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import portalstub.PortalServer;
import unnamed.BriefcaseServiceHelper;
import unnamed.FileDataDatabase;
import unnamed.ServiceLocator;
import unnamed.SessionProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The briefcase download, offline reads from it, its clean-up, and audits held while offline. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OfflineTest {

    /**
     * Eight days in milliseconds: 8 × 24 × 60 × 60 × 1000 = 691,200,000.
     */
    private static final long EIGHT_DAYS = 8L * 24 * 60 * 60 * 1000;
    /**
     * Built once per test instance, and JUnit 4 creates a new instance for each test method.
     */
    private final PortalServer server = AppStart.server();

    /** Signs in and downloads the patient's briefcase through the download service, as the download screens start it. */
    private PatientSearchResult downloadBriefcase() throws Exception {
        CommsTest.signedIn();
        PatientSearchResult patient = ServiceLocator.getPatientSession().getCurrentPatient();
        // Counted before the download, so the check after it proves that new collection requests
        // were made.
        int collections = server.requests("HubData/GetHubCollection");
        BriefcaseServiceHelper.startBriefcase(CoreApplication.getCurrentActivity(), patient);
        // Robolectric records started services instead of running them, so the queued intent is
        // taken and the service is created and started here by hand.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(OfflineBriefcaseService.class, start).create().startCommand(0, 1);
        // Waits up to 60 s; the assertion after it turns a timeout into a failure.
        ScreenText.await(() -> BriefcaseServiceHelper.getLastUpdated(patient) != null, 60000);
        assertNotNull(BriefcaseServiceHelper.getLastUpdated(patient));
        // the hubs' collections came down through the offline broker
        assertTrue(server.requests("HubData/GetHubCollection") > collections);
        // The last collection request carried the Is-Offline header set to "true".
        assertEquals("true", server.lastRequest("HubData/GetHubCollection", "Is-Offline"));
        return patient;
    }

    @Test
    public void briefcaseDownloadServesThePatientsHubsOffline() throws Exception {
        PatientSearchResult patient = downloadBriefcase();
        // Kept before going offline so the finally block can switch offline mode back off.
        CachingCommsBroker broker = ApiControlRegistry.getControl(AuthSession.INSTANCE.getCurrentUserId());
        // If this count is unchanged later, the layout was served from the briefcase.
        int before = server.requests("HubData/GetHubLayoutContainer");
        CoreBaseActivity hub = CoreApplication.getCurrentActivity();
        // the network is lost on the hub screen: the device's connectivity broadcast
        CommsTest.network(false);
        // The connectivity broadcast is sent by hand after the network is cut, so the screen can
        // react to the change.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        try {
            assertTrue(ScreenText.await(hub::isOfflineMode, 10000));
            // the screen is reloaded and stays in offline mode
            assertTrue(ScreenText.await(() -> CoreApplication.getCurrentActivity() != hub && CoreApplication.getCurrentActivity().isOfflineMode(), 10000));
            HubLayoutContainerModel offline = CommsTest.run(CommsTest.containerRequest(patient)).result;
            assertNotNull(offline);
            assertFalse(offline.getHubDetails().isEmpty());
            // No layout request reached the server while offline.
            assertEquals(before, server.requests("HubData/GetHubLayoutContainer"));
            // not in the briefcase
            ApiTask.ApiResult<?> never = CommsTest.run(new GetPatient(patient.getPatientContexts()));
            // A request with nothing cached fails with NoCachedDataException instead of going out;
            // the message prints whatever exception came back.
            assertTrue(String.valueOf(never.exception), never.exception instanceof NoCachedDataException);
            // a letter downloaded in the briefcase opens (its content, as the letter's download button asks)
            BaseAttachment letter = CommsTest.run(new GetLetterContent(server.stored("Letters").get(0).path("LetterId").asText())).result;
            assertTrue(letter != null && letter.getContent() != null);
        } finally {
            // Runs even when an assertion fails, so the broker is not left in offline mode.
            broker.setOfflineMode(false);
        }
    }

    @Test
    public void backgroundSyncClearsOldBriefcasesAndStaleCacheFiles() throws Exception {
        PatientSearchResult patient = downloadBriefcase();
        Application app = RuntimeEnvironment.getApplication();
        Date eightDaysAgo = new Date(System.currentTimeMillis() - EIGHT_DAYS);
        // eight days pass since the batch completed and since a layout was cached
        Dao<BriefcaseTable, Integer> batches = SessionProvider.getSession(app, AuthSession.INSTANCE.getCurrentUserId()).getDao(BriefcaseTable.class);
        // Backdates every batch, not only the latest.
        for (BriefcaseTable batch : batches.queryForAll()) {
            batch.batchCompletionDate = eightDaysAgo;
            batches.update(batch);
        }
        // The layouts folder under the cache may not exist yet, so mkdirs makes it before files
        // are written.
        File layouts = new File(app.getCacheDir(), "hubLayouts");
        layouts.mkdirs();
        File stale = new File(layouts, "old.json");
        File fresh = new File(layouts, "new.json");
        Files.write(stale.toPath(), "{}".getBytes());
        Files.write(fresh.toPath(), "{}".getBytes());
        // Only the stale file is backdated; the fresh one keeps its current modification time and
        // must survive.
        stale.setLastModified(eightDaysAgo.getTime());

        // Runs the sync on the test thread, so its effects can be checked right after.
        new BackgroundSyncTask(app).run();
        // A null last-updated time means the old briefcase was removed.
        assertNull(BriefcaseServiceHelper.getLastUpdated(patient));
        assertFalse(stale.exists());
        assertTrue(fresh.exists());
    }

    @Test
    public void auditsHeldOfflineAreSentLater() throws Exception {
        CommsTest.signedIn();
        CoreBaseActivity home = CoreApplication.getCurrentActivity();
        UserId user = AuthSession.INSTANCE.getCurrentUserId();
        // The audit count before anything is recorded; the new audit is later read at this index.
        int sent = server.stored("Audits").size();

        CommsTest.network(false);
        OfflineAuditManager.INSTANCE.recordHubDetailView("hub-appointments",
                ServiceLocator.getPatientSession().getPatientContexts(), "AppointmentDetail", "Alice", home);
        FileDataDatabase held = FileDataDatabase.getInstance(home, user);
        // Waits for the held index to appear, then requires exactly one entry.
        ScreenText.await(() -> !held.getIndexes(user.toString()).isEmpty(), 10000);
        assertEquals(1, held.getIndexes(user.toString()).size());
        // Nothing reached the server while offline.
        assertEquals(sent, server.stored("Audits").size());
        // The held file's path is kept so its open descriptors can be checked after sending.
        File heldFile = new File(held.getIndexes(user.toString()).get(0).getFileFullPath());

        CommsTest.network(true);
        // The sync is called directly once the network is back.
        OfflineAuditManager.INSTANCE.syncOfflineAudits(home, user);
        ScreenText.await(() -> server.stored("Audits").size() > sent && held.getIndexes(user.toString()).isEmpty(), 10000);
        // sending read the held audit (encrypted under the user's key) and let its file go
        assertEquals(0, CommsTest.openDescriptors(heldFile));
        // The element at the earlier count is the first audit added since.
        JsonNode audit = server.stored("Audits").get(sent);
        assertEquals("hub-appointments", audit.path("Detail").asText());
        assertEquals("AppointmentDetail", audit.path("MetaData").path("HubView").asText());
        // The audit is flagged as viewed offline, with the string "true".
        assertEquals("true", audit.path("MetaData").path("ViewedOffline").asText());
        assertTrue(held.getIndexes(user.toString()).isEmpty());
    }
}
