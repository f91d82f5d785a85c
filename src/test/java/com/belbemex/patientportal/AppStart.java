package com.belbemex.patientportal;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.startup.AppInitializer;
import androidx.work.WorkManagerInitializer;

import android.content.Intent;

import com.belbemex.core.communication.ApiTask;
import com.belbemex.patientportal.helpers.PatientLoginHelper;
import com.belbemex.patientportal.models.CompositeId;
import com.belbemex.patientportal.ui.PatientLoginActivity;
import com.belbemex.patientportal.ui.PatientTileActivity;
import com.belbemex.patientportal.ui.PortalLauncher;
import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import portalstub.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as its host: PatientApp (from the manifest) is created, the
 * portal stand-in runs on 127.0.0.1 and the app's own settings point at it, the launcher activity
 * opens and loads its sign-in providers, and what the screen then shows is printed.
 * Run: mvn -B -q test -Dtest=AppStart -DfailIfNoTests=false
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {

    private static PortalServer server;
    private static Object application;

    /**
     * The one portal stand-in of this run. The app keeps its brokers (and their base URL) in
     * static state across tests, so every test talks to the same server.
     */
    static synchronized PortalServer server() {
        if (server == null) {
            server = PortalServer.start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        // each test's app meets the server as seeded, whatever an earlier test changed
        if (application != org.robolectric.RuntimeEnvironment.getApplication()) {
            application = org.robolectric.RuntimeEnvironment.getApplication();
            server.reset();
            // and the app's stores as on a new install: their singletons outlive an app under Robolectric
            com.belbemex.core.configuration.CoreApplication.getInstance().resetAllData();
            com.belbemex.core.communication.CachingCommsBroker.clearCache();
            stopEarlierMonitors();
        }
        return server;
    }

    /**
     * Ends the session timeout monitors of earlier tests' apps: each app starts one that nothing
     * stops, and one armed by an earlier test would end this test's session too.
     */
    private static void stopEarlierMonitors() {
        java.util.List<Thread> monitors = new java.util.ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().equals(com.belbemex.core.configuration.SessionTimeoutMonitor.class.getName() + "$1")) {
                monitors.add(t);
            }
        }
        // this app's monitor (started in its onCreate) is the one started last
        monitors.sort(java.util.Comparator.comparingLong(Thread::getId));
        monitors.subList(0, Math.max(0, monitors.size() - 1)).forEach(Thread::interrupt);
    }

    /** Starts the app against the given server and returns the launcher once its providers are in. */
    static ActivityController<PatientLoginActivity> start(PortalServer server) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // what the manifest's androidx.startup provider does on a device, which Robolectric doesn't run
        AppInitializer.getInstance(app).initializeComponent(WorkManagerInitializer.class);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("core_pref_key_override_properties_file", true)
                .putString("core_pref_key_baseUrl", server.baseUrl())
                .commit();
        ActivityController<PatientLoginActivity> controller =
                Robolectric.buildActivity(PatientLoginActivity.class).setup();
        PatientLoginActivity activity = controller.get();
        View nhs = activity.findViewById(R.id.btnNhsLogin);
        View b2c = activity.findViewById(R.id.btnLogin);
        // the providers' answer shows the NHS and/or B2C button (none: an error dialog)
        ScreenText.await(() -> nhs.getVisibility() == View.VISIBLE || b2c.getVisibility() == View.VISIBLE, 20000);
        return controller;
    }

    /** The seeded account's composite id (seed.json, Accounts[0]). */
    static final String COMPOSITE_ID = "8e2f4a61-9b3c-4d7e-a5f0-2c1b8d9e6f73";

    /**
     * Signs the seeded account in as the login screen does with a stored composite id: the
     * "portal" proxy token (Security/RequestToken), the session it opens, then PortalLauncher
     * (Portal/ValidateId). Returns the home screen that the launcher starts, set up.
     */
    static ActivityController<PatientTileActivity> signIn(PatientLoginActivity login) throws InterruptedException {
        PatientLoginHelper.setSelectedPatient(new CompositeId(COMPOSITE_ID, CompositeId.ProviderType.NHS));
        PatientLoginHelper.requestTokenAsync(login, "portal", COMPOSITE_ID, "PORTAL", new ApiTask.ResultCallback<String>() {
            @Override
            public void onSuccess(String token) {
                PatientLoginHelper.signOutAsync(login, token, () -> PortalLauncher.launchPortal(login));
            }
        });
        Intent[] next = new Intent[1];
        // system screens asked for on the way (the band service's battery optimisation settings) are passed over
        ScreenText.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null && next[0].getComponent() != null, 20000);
        return Robolectric.buildActivity(PatientTileActivity.class, next[0]).setup();
    }

    @Test
    public void start() throws Exception {
        System.out.println("portal stand-in: " + server().baseUrl());
        ActivityController<PatientLoginActivity> controller = start(server());
        System.out.print(ScreenText.of(controller.get()));
    }
}
