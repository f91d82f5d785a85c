/*
 * Restarts the app through the activity navigator when a connectivity broadcast arrives, the
 * network is gone, and the foreground activity is the PIN screen or one of the two B2C sign-in
 * screens. Every other case returns without acting.
 */
package com.belbemex.patientportal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.CoreLoginActivity;
import com.belbemex.patientportal.ui.AADB2CLoginActivity;
import com.belbemex.patientportal.ui.AADB2CWVLoginActivity;
import com.belbemex.patientportal.ui.PinActivity;

/**
 * A receiver for connectivity changes that hands over to the activity navigator
 * when the network is lost while a PIN or sign-in screen is showing.
 */
@Deprecated
public class PatientNetworkStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        CoreBaseActivity currentActivity = CoreApplication.getCurrentActivity();
        // instanceof also matches subclasses of CoreLoginActivity, so those screens are left alone
        // as well.
        if (currentActivity == null || currentActivity instanceof CoreLoginActivity) {
            return;
        }

        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active. A network that is still
            // connecting counts as available, so only a full loss goes on to the activity check.
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                return;
            }

            if (currentActivity instanceof PinActivity ||
                    currentActivity instanceof AADB2CWVLoginActivity ||
                    currentActivity instanceof AADB2CLoginActivity) {
                // the network is gone while signing in
                CoreApplication.getInstance().getActivityNavigator().restartApp();
            }
        }
    }
}
