/*
 * Reacts to a connectivity broadcast by checking the activity that CoreApplication reports as
 * current. It stops at once when there is no activity, when the login screen is showing, or when
 * the activity is in browser mode. When no network is connected or connecting, it marks the
 * activity offline if its UI config allows that. It then asks the navigator to reload the activity
 * when offline working is enabled, except for a portal activity with a pending load or the
 * download manager screen. Last, a portal activity that is already in offline mode retries its
 * pending load.
 */
package com.belbemex.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.CoreLoginActivity;
import com.belbemex.core.ui.CorePortalBaseActivity;
import com.belbemex.core.ui.DownloadManagerActivity;

/**
 * BroadcastReceiver that watches network changes.
 */
@Deprecated
public class NetworkStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CoreBaseActivity activity = CoreApplication.getCurrentActivity();
        if (activity == null || activity instanceof CoreLoginActivity) {
            // null activity or we at login page
            return;
        } else if (activity.isBrowserMode()) {
            // browser mode
            return;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // If neither connected nor connecting
        if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
            // turn on offline mode marker at activity
            if (activity.getUiConfig().offlineMode) {
                activity.setOfflineMode(true);
            }
            // check activity
            boolean isPortalActivity = activity instanceof CorePortalBaseActivity;
            // Cases: a portal activity with a pending load is not reloaded, and a portal activity
            // without one is. A download manager activity is not reloaded, and any other activity
            // is.
            if ((isPortalActivity && !((CorePortalBaseActivity) activity).hasPendingLoad()) ||
                    (!isPortalActivity && !(activity instanceof DownloadManagerActivity))) {
                if (CoreApplication.getInstance().offlineWorkingEnabled) {
                    CoreApplication.getInstance().getActivityNavigator().reloadActivity(activity);
                }
            }
        }
        // portal activity in offline mode retries its pending load
        if (activity instanceof CorePortalBaseActivity && activity.isOfflineMode()) {
            ((CorePortalBaseActivity) activity).retryPendingLoad(true);
        }
    }
}
