package com.belbemex.patientportal;

import android.app.Activity;
import android.content.Intent;

import com.belbemex.core.configuration.CoreApplication;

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
