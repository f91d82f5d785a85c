/*
 * Requests context alerts for the patient contexts held by the service locator, asynchronously and
 * with result caching turned on. On success the alerts are stored in the service locator, pushed
 * to the activity if it is a portal activity, and shown in a dialog when any are active. Errors
 * are only logged. The dialog is attached to whichever activity is current when results arrive.
 * The last dialog is kept in a field so its dismiss button can close it.
 */
package com.belbemex.core.threads;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belbemex.core.ResourceIds;
import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.api.patient.GetContextAlerts;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.models.alerts.ContextAlerts;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.CorePortalBaseActivity;
import com.belbemex.core.views.alerts.AlertsView;

import unnamed.ServiceLocator;

public class ContextAlertsLoader {

    /**
     * The alerts dialog last shown.
     */
    private AlertDialog dialog = null;

    public static ContextAlertsLoader create() {
        return new ContextAlertsLoader();
    }

    public void showAlerts(final CoreBaseActivity activity) {

        ApiTask.ResultCallback<ContextAlerts> callback = new ApiTask.ResultCallback<ContextAlerts>() {
            @Override
            public boolean handleError(int statusCode, String message, Exception error) {
                // Logs the most specific detail available: the exception, then the message, then a
                // fixed text.
                if (error != null) {
                    LogUtil.logException(this, error);
                } else if (message != null) {
                    LogUtil.error(this, message);
                } else {
                    LogUtil.error(this, "unknown error when getting alerts");
                }

                return false;
            }

            @Override
            public void onSuccess(ContextAlerts contextAlerts) {
                if (contextAlerts != null) {
                    ServiceLocator.getInstance().setContextAlerts(contextAlerts);

                    if (activity != null && activity instanceof CorePortalBaseActivity) {
                        ((CorePortalBaseActivity) activity).updateContextAlerts(contextAlerts);
                    }

                    // determine if there are alerts to show, based on any severity
                    Integer alertCount = contextAlerts.getTotalActiveAlertCount();
                    // Prefers the total active count and falls back to the number of severity
                    // entries only when that count is null. For example, a count of 0 shows
                    // nothing even if severities are present.
                    boolean show = alertCount != null ? alertCount > 0 : contextAlerts.getAlertSeverities().size() > 0;

                    if (show) {
                        AlertsView view = new AlertsView(activity, contextAlerts);
                        showDialog(view);
                    }
                }
            }

            private void showDialog(AlertsView view) {
                // Uses the current foreground activity rather than the one that started the
                // request. With no current activity, or a paused one, the alerts are still stored
                // but no dialog appears.
                CoreBaseActivity currentActivity = CoreApplication.getCurrentActivity();
                if (currentActivity != null && !currentActivity.isPaused()) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(currentActivity);
                    dialogBuilder.setView(view);

                    dialogBuilder.setPositiveButton(ResourceIds.dismissLabel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Refers to the field, which already holds the dialog created below by
                            // the time the button can be clicked.
                            dialog.dismiss();
                        }
                    });

                    dialog = dialogBuilder.create();
                    dialog.show();
                }
            }
        };

        GetContextAlerts alerts = new GetContextAlerts(ServiceLocator.getInstance().getPatientContexts());
        // Caching is switched on for this call's API control before the request starts.
        alerts.getApiControl().cacheResults = true;
        alerts.callAsync(activity, callback);
    }

}
