package com.belbemex.patientportal;

import android.app.Activity;
import android.content.Intent;

import android.content.ComponentName;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.Button;

import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.patientportal.epilepsynet.BandController;
import com.belbemex.patientportal.epilepsynet.manager.EpilepsyManagerActivity;
import com.belbemex.patientportal.epilepsynet.registration.EpilepsyRegistrationActivity;
import com.graphnethealth.mygmphr.R;
import com.microsoft.band.BandClientManager;
import com.microsoft.band.BandInfo;
import com.microsoft.band.sensors.BandContactState;
import com.microsoft.band.sensors.BandSensorEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.config.Sensor;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.service.BandService;

import portalstub.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The study's jobs start from a signed-in session (SignIn) and follow the study's internal links as
 * a tile's hyperlink does.
 */
final class StudySession {

    private StudySession() {
    }

    /**
     * Signs in with SignIn.nhs and returns the app's current screen once the home screen is asked
     * for (home itself does not set up here yet: its patient banner's frame is missing).
     */
    static Activity signIn(PortalServer server) throws Exception {
        if (SignIn.nhs(server) == null) {
            throw new IllegalStateException("NHS sign-in did not open the home screen");
        }
        return CoreApplication.getCurrentActivity();
    }

    /** Signs in as a study participant, joining the study through its wizard if the portal has no registration yet. */
    static Activity participant(PortalServer server) throws Exception {
        Activity home = signIn(server);
        if (!BandController.hasRegistration(home)) {
            join(home);
        }
        return home;
    }

    /** Goes through the study's registration wizard from the welcome page to its submission. */
    static void join(Activity home) throws Exception {
        follow(home, "internal:epilepsy");
        Intent wizard = next(home, EpilepsyRegistrationActivity.class, 20000);
        if (wizard == null) {
            throw new IllegalStateException("the study's link did not open its registration");
        }
        EpilepsyRegistrationActivity registration = Robolectric.buildActivity(EpilepsyRegistrationActivity.class, wizard).setup().get();
        Button next = registration.findViewById(R.id.btnNext);
        // welcome, terms (agree), your details (filled from the record), seizure types, medication (join)
        for (int page = 0; page < 5; page++) {
            ScreenText.await(() -> false, 200);
            next.performClick();
        }
        if (next(registration, EpilepsyManagerActivity.class, 30000) == null) {
            throw new IllegalStateException("the registration did not open the study manager\n" + ScreenText.of(registration));
        }
    }

    /** Opens the study manager as the study's link does for a participant. */
    static ActivityController<EpilepsyManagerActivity> manager(Activity home) throws Exception {
        follow(home, "internal:epilepsy");
        Intent manager = next(home, EpilepsyManagerActivity.class, 20000);
        if (manager == null) {
            throw new IllegalStateException("the study's link did not open the study manager");
        }
        return Robolectric.buildActivity(EpilepsyManagerActivity.class, manager).setup();
    }

    /** The stand-in band, paired, worn, with heart-rate consent given; no band when paired is false. */
    static BandInfo band(boolean paired) {
        BandClientManager.getInstance().unpairAll();
        if (!paired) {
            return null;
        }
        BandInfo band = BandClientManager.getInstance().pairBand("Band", "00:11:22:33:44:55");
        band.answerHeartRateConsent(true);
        band.setContactState(BandContactState.WORN);
        return band;
    }

    /**
     * The band service as the system runs it once the app starts it: created, sensing, and
     * handed to whoever binds it.
     */
    static BandService bandService() throws InterruptedException {
        // a service of an earlier test left its sensors marked registered on the shared Sensor constants
        for (Sensor sensor : Sensor.values()) {
            sensor.setRegistered(false);
        }
        BandService service = Robolectric.buildService(BandService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BandService.class), service.onBind(null));
        ScreenText.await(() -> Sensor.GYROSCOPE.isRegistered() && Sensor.HEART_RATE.isRegistered()
                && Sensor.GSR.isRegistered() && Sensor.SKIN_TEMP.isRegistered(), 10000);
        return service;
    }

    /**
     * The band reports events from a thread of its own, here the service's worker thread (so that
     * thread alone touches its wake lock: Robolectric's is not thread-safe).
     */
    static void feed(BandService service, BandInfo band, BandSensorEvent... events) throws InterruptedException {
        CountDownLatch fed = new CountDownLatch(1);
        new Handler(((HandlerThread) ReflectionHelpers.getField(service, "workerThread")).getLooper()).post(() -> {
            for (BandSensorEvent event : events) {
                band.feed(event);
            }
            fed.countDown();
        });
        fed.await(10, TimeUnit.SECONDS);
    }

    /** Follows an internal link ("internal:epilepsy") as a hyperlink on a tile does. */
    static void follow(Activity from, String link) {
        CoreApplication.getInstance().getActivityNavigator().openUrl(from, link, false);
    }

    /** The next activity of the given class that the activity starts, once it does; null if it doesn't. */
    static Intent next(Activity from, Class<? extends Activity> kind, long timeoutMillis) throws InterruptedException {
        Intent[] found = new Intent[1];
        ScreenText.await(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && kind.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, timeoutMillis);
        return found[0];
    }
}
