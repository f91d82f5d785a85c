/*
 * Fetches the user's context information from the Admin endpoint on a background thread, then
 * settles on one site code and reports it. A progress dialog shows while the request runs. On
 * success the site is chosen in this order: the listed code matching the default, else null when
 * there are no codes, the only code when there is one, or a picker dialog when there are several.
 * Choosing a site sets it on the broker before the callback hears of it. The activity is held
 * weakly, so nothing happens once it is gone.
 */
package com.belbemex.core.threads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belbemex.core.communication.ApiControlRegistry;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.configuration.AppConfiguration;
import com.belbemex.core.helpers.SiteCodeNormalizer;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.core.helpers.threading.ResultListener;
import com.belbemex.core.models.user.UserContextData;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.ui.CoreBaseActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * AsyncTask to show picker for tenants.
 */
public class CheckMultiTenancyAction extends BaseAsyncTask<Void, Void, UserContextData> {

    /**
     * Bound to the user who is current when this task object is built, not when it runs.
     */
    private CommsBroker broker = ApiControlRegistry.getControl(AuthSession.instance.getCurrentUserId());
    private final WeakReference<CoreBaseActivity> activityRef;

    /**
     * Must be set before execute; while it is null no site is selected at all, though layout names
     * are still stored.
     */
    public ResultListener<String> callback = null;

    public CheckMultiTenancyAction(CoreBaseActivity activity) {
        super(activity);
        activityRef = new WeakReference<>(activity);
    }

    private void showTenantPicker(final List<String> siteCodes, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Labels are formatted for display, but the click handler maps the chosen index back to
        // the raw code, so the broker gets the unformatted value.
        String[] items = new String[siteCodes.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = SiteCodeNormalizer.format(siteCodes.get(i));
        }

        builder.setTitle("Pick your tenant")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String siteCode = siteCodes.get(which);

                        selectSite(siteCode);
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void selectSite(String siteCode) {
        broker.setSiteCode(siteCode);

        // Receives null when the user has no site codes.
        if (callback != null)
            callback.onResult(siteCode);
    }

    @Override
    protected UserContextData doInBackgroundImpl(Void... Void) {
        return broker.getByPath("Admin", "GetUserContextInformation", null, UserContextData.class);
    }

    protected void onPreExecute() {
        CoreBaseActivity activity = activityRef.get();
        if (activity == null)
            return;

        activity.showProgressDialog("Getting tenancy information...", true);
    }

    protected void onPostExecute(UserContextData userContextData) {
        super.onPostExecute(userContextData);
        CoreBaseActivity activity = activityRef.get();
        // If the activity has been destroyed, nothing further happens, including site selection.
        if (activity == null)
            return;

        activity.dismissProgressDialog();
        if (userContextData != null) {
            List<String> siteCodes = userContextData.getSiteCodes();
            String defaultSiteCode = userContextData.getDefaultSiteCode();

            if (callback != null) {

                boolean defaultSiteChosen = false;
                if (defaultSiteCode != null && siteCodes != null && !siteCodes.isEmpty()) {
                    for (String siteCode : siteCodes) {
                        // Matches the normalized or the raw form against the default, and the
                        // first match wins. For example, codes [A, B] with default B select B and
                        // skip the picker.
                        if (SiteCodeNormalizer.normalize(siteCode).equals(defaultSiteCode) || siteCode.equals(defaultSiteCode)) {
                            defaultSiteChosen = true;
                            selectSite(siteCode);
                            break;
                        }
                    }
                }

                if (!defaultSiteChosen) {
                    if (siteCodes == null || siteCodes.isEmpty()) {
                        selectSite(null);
                    } else if (siteCodes.size() == 1) {
                        selectSite(siteCodes.get(0));
                    } else if (siteCodes.size() > 1) {
                        showTenantPicker(siteCodes, activity);
                    }
                }
            }

            // Runs even when callback is null, and stores null when the response has no site
            // codes.
            AppConfiguration.getInstance().setLayoutNames(siteCodes);

        } else {
            activity.showErrorDialog("Information", "Couldn't retrieve tenancy information.");
        }
    }
}
