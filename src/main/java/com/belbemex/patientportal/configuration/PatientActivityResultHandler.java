/*
 * Handles session-timeout results for the patient app by reacting to a code in finishActivity.
 * Code 100 triggers autoLogout; any other code delegates to the activity's app settings
 * handleTimeout.
 */
package com.belbemex.patientportal.configuration;

import android.app.Activity;

import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.configuration.SessionTimeoutMonitor;
import com.belbemex.core.ui.CoreBaseActivity;

class PatientActivityResultHandler extends SessionTimeoutMonitor {
    PatientActivityResultHandler(CoreApplication app) {
        super(app);
    }

    @Override
    protected void finishActivity(Activity activity, int rc) {
        switch (rc) {
            case 100:
                this.autoLogout(activity);
                break;
            // The cast requires a CoreBaseActivity; any other Activity type throws
            // ClassCastException.
            default:
                ((CoreBaseActivity) activity).getAppSettings().handleTimeout();
        }
    }
}
