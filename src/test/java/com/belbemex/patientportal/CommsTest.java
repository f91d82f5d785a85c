package com.belbemex.patientportal;

import android.content.Context;
import android.net.ConnectivityManager;

import com.belbemex.core.communication.ApiControlRegistry;
import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.CachingCommsBroker;
import com.belbemex.core.communication.NoCachedDataException;
import com.belbemex.core.communication.api.fileManagement.CreatePrivate;
import com.belbemex.core.communication.api.fileManagement.GetPrivate;
import com.belbemex.core.communication.api.hubdata.GetHubLayoutContainerWithCriteria;
import com.belbemex.core.communication.api.patient.GetPatient;
import com.belbemex.core.communication.api.portal.GetConfiguredHealthServices;
import com.belbemex.core.communication.api.portal.RemoveRegistration;
import com.belbemex.core.helpers.InstallationId;
import com.belbemex.core.models.hub.HubLayoutContainerModel;
import com.belbemex.core.models.icon.IconUpdateResponse;
import com.belbemex.core.models.patient.LayoutContainerCriteria;
import com.belbemex.core.models.patient.PatientContexts;
import com.belbemex.core.models.patient.PatientSearchResult;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.security.CryptoManager;
import com.belbemex.core.security.UserId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import portalstub.PortalServer;
import unnamed.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calls to the portal through CommsBroker, the request classes and the caching broker, after the app's sign-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CommsTest {

    /**
     * JUnit makes a new instance for each test, so every test calls AppStart.server(), which
     * resets the server and the app's stores whenever a new app is running.
     */
    private final PortalServer server = AppStart.server();

    /** Signs in as the login screen does with a stored composite id; the current user's broker. */
    static CachingCommsBroker signedIn() throws Exception {
        // The home activity returned by signIn is not needed here; only the session it leaves
        // behind is used.
        AppStart.signIn(AppStart.start(AppStart.server()).get());
        // The broker is looked up by the signed-in user's id in the registry.
        return ApiControlRegistry.getControl(AuthSession.INSTANCE.getCurrentUserId());
    }

    /** Runs the task as screens do (callAsync) and gives its result, or its error as the exception. */
    static <R> ApiTask.ApiResult<R> run(ApiTask<R> task) throws InterruptedException {
        ApiTask.ApiResult<R> out = new ApiTask.ApiResult<>();
        // An array is used so the anonymous callback can set the flag that the wait below polls.
        boolean[] done = new boolean[1];
        task.callAsync(new ApiTask.ResultCallback<R>() {
            @Override
            public void onSuccess(R result) {
                // A success fills only result, so responseCode and exception stay at their
                // defaults.
                out.result = result;
                done[0] = true;
            }

            @Override
            public boolean handleError(int errorCode, String errorMessage, Exception exception) {
                // An error fills responseCode and exception and leaves result null, which the
                // tests check through assertNotNull.
                out.responseCode = errorCode;
                out.exception = exception;
                done[0] = true;
                return true;
            }
        }, null);
        // Waits up to 30000 ms for either callback.
        ScreenText.await(() -> done[0], 30000);
        return out;
    }

    /** How many of the process's open files are the file, deleted or not (Linux's /proc/self/fd). */
    static long openDescriptors(File file) throws java.io.IOException {
        // Each entry in /proc/self/fd is a symbolic link to an open file, and try-with-resources
        // closes the directory listing.
        try (java.util.stream.Stream<java.nio.file.Path> fds = Files.list(java.nio.file.Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    // The match is by prefix, so a deleted file still counts: its link reads as
                    // the path followed by " (deleted)".
                    return Files.readSymbolicLink(fd).toString().startsWith(file.getAbsolutePath());
                } catch (java.io.IOException e) {
                    // A descriptor that closes between the listing and this read is not counted.
                    return false;
                }
            }).count();
        }
    }

    /**
     * This holds the last real network, so that network(true) can restore it.
     */
    private static android.net.NetworkInfo connected;

    /** The device's network goes away (false) or comes back (true). */
    static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // It is saved only while a network is active, so a second network(false) cannot overwrite
        // it with null. A network(true) with nothing saved leaves the device offline.
        if (!on && cm.getActiveNetworkInfo() != null) connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? connected : null);
    }

    static GetHubLayoutContainerWithCriteria containerRequest(PatientSearchResult patient) {
        // Every call builds a new request from the same patient, and the cache tests rely on two
        // such requests matching.
        LayoutContainerCriteria criteria = new LayoutContainerCriteria();
        criteria.setPatientContexts(patient.getPatientContexts());
        criteria.setPatientSearchResult(patient);
        return new GetHubLayoutContainerWithCriteria(criteria);
    }

    @Test
    public void tokenLoginSetsAuthorizationAndTheUsersKey() throws Exception {
        CachingCommsBroker broker = signedIn();
        // This is the header value the broker adds to each call after sign-in.
        String authorization = broker.getRequestProperties().authorizationString;
        assertTrue(authorization, authorization.startsWith("Bearer "));
        // the home screen's calls carried that token and the portal took it
        assertEquals(authorization, server.lastRequest("HubData/GetHubLayoutContainer", "Authorization"));
        // the user's key, derived from the token, seals and opens the user's data
        UserId user = AuthSession.INSTANCE.getCurrentUserId();
        // Sealing under the user's id must change the text, and decrypting must restore it
        // exactly.
        String sealed = CryptoManager.INSTANCE.encrypt(user, "clinic note");
        assertNotEquals("clinic note", sealed);
        assertEquals("clinic note", CryptoManager.INSTANCE.decrypt(user, sealed));
    }

    @Test
    public void staleTokenSignsInAgainAndTheCallIsRetried() throws Exception {
        CachingCommsBroker broker = signedIn();
        // An invalid token is put in place, so the next call is refused until the app signs in
        // again.
        broker.setAuthorizationString("Bearer stale-token");
        // The count of token requests before the call; a higher count afterwards shows that the
        // app signed in again.
        int logins = server.requests("Security/RequestToken");

        ApiTask.ApiResult<java.util.List<com.belbemex.core.communication.api.portal.HealthServiceInfo>> got = run(new GetConfiguredHealthServices());
        // The exception text is the failure message, so a failed retry shows why it failed.
        assertNotNull(String.valueOf(got.exception), got.result);
        assertFalse(got.result.isEmpty());
        assertTrue(server.requests("Security/RequestToken") > logins);
        // The broker now holds the new token, not the stale one.
        assertNotEquals("Bearer stale-token", broker.getRequestProperties().authorizationString);
    }

    @Test
    public void getPostAndDeleteCarryTheirHeaders() throws Exception {
        CachingCommsBroker broker = signedIn();
        String authorization = broker.getRequestProperties().authorizationString;
        // This is the installation's id, which the Device-ID header must carry.
        String device = InstallationId.getInstallationId(RuntimeEnvironment.getApplication());
        PatientContexts contexts = ServiceLocator.getPatientSession().getPatientContexts();

        assertFalse(run(new GetConfiguredHealthServices()).result.isEmpty());
        assertNotNull(run(new GetPatient(contexts)).result);
        // No registration exists for this rapport id, so the DELETE succeeds as a request but
        // reports no success.
        PatientContexts unknown = new PatientContexts();
        unknown.setRapportId("00000000-0000-0000-0000-000000000000");
        // the portal reads the DELETE's body: no registration under that id
        assertFalse(run(new RemoveRegistration(unknown)).result.getSuccessful());

        // Each pair is an endpoint and the HTTP method it must use. lastRequest with a null header
        // name gives the method, as the first assert compares it.
        String[][] calls = {{"Portal/GetConfiguredHealthServices", "GET"}, {"Patient/GetPatient", "POST"}, {"Portal/RemoveRegistration", "DELETE"}};
        for (String[] call : calls) {
            // The endpoint name is the assert message, so a failure shows which call was wrong.
            assertEquals(call[0], call[1], server.lastRequest(call[0], null));
            assertEquals(call[0], authorization, server.lastRequest(call[0], "Authorization"));
            assertEquals(call[0], device, server.lastRequest(call[0], "Device-ID"));
            assertEquals(call[0], "false", server.lastRequest(call[0], "Is-Offline"));
            assertTrue(call[0], server.lastRequest(call[0], "Content-Type").startsWith("application/json"));
            assertNotNull(call[0], server.lastRequest(call[0], "App-Context"));
            assertNotNull(call[0], server.lastRequest(call[0], "Device-Type"));
        }
    }

    @Test
    public void aQueryValueReachesThePortalAsGiven() throws Exception {
        CachingCommsBroker broker = signedIn();
        // the icon set check's request (GetIconsSetAction); the portal answers with the name it read
        HashMap<String, String> query = new HashMap<>();
        // The space and the ampersand must be encoded. Sent raw, "&" would cut the value to
        // "Clinic icons " and start a new parameter.
        query.put("currentSetName", "Clinic icons & symbols");
        IconUpdateResponse reply = broker.getByPath("HubSchema", "GetIconSet", query, IconUpdateResponse.class);
        assertEquals("Clinic icons & symbols", reply.getOriginalFileName());
    }

    @Test
    public void memoryCacheAnswersARepeatedRead() throws Exception {
        signedIn();
        PatientSearchResult patient = ServiceLocator.getPatientSession().getCurrentPatient();
        // The memory cache is emptied so that the first read has to reach the server.
        CachingCommsBroker.clearCache();
        int before = server.requests("HubData/GetHubLayoutContainer");
        HubLayoutContainerModel first = run(containerRequest(patient)).result;
        HubLayoutContainerModel again = run(containerRequest(patient)).result;
        assertNotNull(first);
        // Two reads and exactly one request: the second read never left the app.
        assertEquals(before + 1, server.requests("HubData/GetHubLayoutContainer"));
        // Identity, not equality, shows that the memory cache returned the same object.
        assertTrue(again == first);
    }

    @Test
    public void offlineReadsComeFromTheCacheStore() throws Exception {
        signedIn();
        PatientSearchResult patient = ServiceLocator.getPatientSession().getCurrentPatient();
        // The online read is what puts this response in the cache store.
        HubLayoutContainerModel online = run(containerRequest(patient)).result;
        assertNotNull(online);
        // Only the memory cache is cleared, so the offline read below must come from the store.
        CachingCommsBroker.clearCache();
        int before = server.requests("HubData/GetHubLayoutContainer");

        network(false);
        HubLayoutContainerModel offline = run(containerRequest(patient)).result;
        assertNotNull(offline);
        assertEquals(online.getHubDetails().size(), offline.getHubDetails().size());
        // The request count is unchanged, so the offline answer came from the app and not the
        // server.
        assertEquals(before, server.requests("HubData/GetHubLayoutContainer"));
        // nothing was stored for a call never made online
        ApiTask.ApiResult<?> never = run(new GetPatient(ServiceLocator.getPatientSession().getPatientContexts()));
        // A call that was never made online has nothing stored, and it fails with
        // NoCachedDataException.
        assertTrue(String.valueOf(never.exception), never.exception instanceof NoCachedDataException);
    }

    @Test
    public void privateFileIsUploadedAndComesBackEncrypted() throws Exception {
        signedIn();
        UserId user = AuthSession.INSTANCE.getCurrentUserId();
        File letter = new File(RuntimeEnvironment.getApplication().getFilesDir(), "letter.txt");
        Files.write(letter.toPath(), "Your appointment is on Monday.".getBytes(StandardCharsets.UTF_8));

        // The upload is given the file's path, and the server replies with a reference to the
        // stored file.
        CreatePrivate.CreateFileResponse created = run(new CreatePrivate(letter.getAbsolutePath())).result;
        assertNotNull(created.getFileReference());
        // the upload read the letter and let it go
        assertEquals(0, openDescriptors(letter));

        File download = new File(RuntimeEnvironment.getApplication().getFilesDir(), "download.bin");
        // The download is written to the given stream under the user's id.
        GetPrivate.GetFileResponse got = run(new GetPrivate(created.getFileReference(), new FileOutputStream(download), user)).result;
        assertEquals(".txt", got.getFileExtension());
        byte[] stored = Files.readAllBytes(download.toPath());
        // ISO-8859-1 maps every byte to one character, so the raw bytes can be searched for the
        // clear text without decoding errors.
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("appointment"));
        // Only the user's key turns the stored bytes back into the letter.
        try (InputStream clear = CryptoManager.INSTANCE.decryptStream(user, new FileInputStream(download))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // The stream is read in 1024-byte chunks until read returns -1.
            for (int n; (n = clear.read(buffer)) != -1; ) out.write(buffer, 0, n);
            assertEquals("Your appointment is on Monday.", out.toString("UTF-8"));
        }
    }
}
