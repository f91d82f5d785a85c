/*
 * Lets the user link and unlink third-party health accounts from a portal screen. onRender records
 * the app label, registers this controller as the view's listener and fetches the configured
 * services. onServicesLoaded fills services, and reloadLinkStatus then fetches the current links
 * and rebuilds one row per service. Row events arrive through the HealthServiceListener callbacks:
 * a tap on an unlinked row starts that provider's OAuth login, and a tap on a linked row asks for
 * confirmation before unlinking. Every create or remove request ends in reloadLinkStatus, so the
 * services, links and serviceRows maps stay the shared state behind the rows on screen.
 */
package com.belbemex.core.controllers.components.portal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.api.portal.CreateServiceLink;
import com.belbemex.core.communication.api.portal.GetConfiguredHealthServices;
import com.belbemex.core.communication.api.portal.GetServiceLinks;
import com.belbemex.core.communication.api.portal.HealthServiceInfo;
import com.belbemex.core.communication.api.portal.HealthServiceLink;
import com.belbemex.core.communication.api.portal.RemoveServiceLink;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.core.ResourceIds;
import com.belbemex.core.models.components.HealthServiceComponentModel;
import com.belbemex.core.models.shared.SaveInfo;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.healthservice.OAuth1LoginActivity;
import com.belbemex.core.ui.healthservice.OAuth2LoginActivity;
import com.belbemex.core.views.base.ZIndexComponentLayout;
import com.belbemex.core.views.components.portal.UIHealthServiceComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.DataComponentView;

public class HealthServiceComponentController extends DataComponentView<HealthServiceComponentModel, UIHealthServiceComponent> implements UIHealthServiceComponent.HealthServiceListener {

    /**
     * The application's display name, read in onRender and put into the unlink confirmation
     * messages; it is set before any dialog can open.
     */
    private String appLabel;

    /**
     * Configured services keyed by id. Entries are only ever added, so a later load with the same
     * ids overwrites them rather than duplicating them.
     */
    private final Map<String, HealthServiceInfo> services = new HashMap<>();
    /**
     * Ids of the accounts currently linked. reloadLinkStatus empties it before each fetch, so
     * until the reply arrives every service counts as unlinked in onServiceSelected.
     */
    private final Map<String, HealthServiceLink> links = new HashMap<>();
    /**
     * Row holders by service id, rebuilt on each reload; callbacks use them to put a row's check
     * state back after a cancelled or failed action.
     */
    private HashMap<String, UIHealthServiceComponent.HealthServiceRowHolder> serviceRows = new HashMap<>();

    /**
     * Uses the "Fitbit" entry's properties as OAuth2 settings. If that entry is missing,
     * service.properties throws; a call from onServiceSelected logs this through its catch, but a
     * retry from the failure dialog does not.
     */
    private void linkFitbit() {
        HealthServiceInfo service = services.get("Fitbit");
        // The redirect URI is built as "<package name>://<host resource>", with no path.
        String redirectUrl = new Uri.Builder().scheme(getActivity().getPackageName()).authority(getActivity().getResources().getString(ResourceIds.fitbitLoginHost)).build().toString();

        OAuth2LoginActivity.OAuth2Parameters params = new OAuth2LoginActivity.OAuth2Parameters(
                service.properties.get("ClientId"),
                service.properties.get("ClientSecret"),
                service.properties.get("AuthorizeUrl"),
                service.properties.get("RequestTokenUrl"),
                redirectUrl,
                "consent");

        // Activity monitoring is switched off while the login activity is open and switched back
        // on first thing in the callback, whatever the result code.
        CoreApplication.getInstance().createActivityTracker().setMonitoringEnabled(false);
        Intent i = OAuth2LoginActivity.IntentFactory.createIntent(getActivity(), params);
        getActivity().startActivityWithCallback(i, new CoreBaseActivity.ActivityResultCallback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                CoreApplication.getInstance().createActivityTracker().setMonitoringEnabled(true);
                if (resultCode == Activity.RESULT_OK) {
                    OAuth2LoginActivity.RequestTokenResponse result = OAuth2LoginActivity.IntentFactory.parseResponse(data);

                    // create link
                    HealthServiceLink link = new HealthServiceLink();
                    link.id = "Fitbit";
                    link.properties.put("AccessToken", result.getAccessToken());
                    link.properties.put("RefreshToken", result.getRefreshToken());
                    link.properties.put("UserId", result.getUserId());

                    // The tokens are stored through the API; on either outcome the rows are
                    // reloaded from the server rather than updated locally.
                    new CreateServiceLink(link).callAsync(getActivity(), new ApiTask.ResultCallback<SaveInfo>() {
                        @Override
                        public boolean handleError(int httpStatusCode, String error, Exception exception) {
                            // Offers a retry that restarts the whole OAuth flow, not just the
                            // save.
                            showLinkFailure(() -> linkFitbit());
                            reloadLinkStatus();
                            return true;
                        }

                        @Override
                        public void onSuccess(SaveInfo response) {
                            // Runs before the reload, so the marking is done whatever the reload
                            // later shows.
                            getActivity().markRecreatedInstances();
                            reloadLinkStatus();
                        }
                    });
                } else {
                    // uncheck checkbox
                    UIHealthServiceComponent.HealthServiceRowHolder row = serviceRows.get("Fitbit");
                    // Puts the row back to unchecked, matching the still-unlinked state, and then
                    // offers a retry.
                    getView().setItemChecked(row, false);
                    showLinkFailure(() -> linkFitbit());
                }
            }
        });
    }

    /**
     * Same flow as linkFitbit but with OAuth1 and the "GarminConnect" properties; it does not
     * touch the activity monitoring.
     */
    private void linkGarminConnect() {
        HealthServiceInfo service = services.get("GarminConnect");

        OAuth1LoginActivity.OAuth1Parameters params = new OAuth1LoginActivity.OAuth1Parameters(
                service.properties.get("ConsumerKey"),
                service.properties.get("ConsumerSecret"),
                service.properties.get("RequestTokenUrl"),
                service.properties.get("OAuthConfirmUrl"),
                service.properties.get("OAuthAccessTokenUrl"),
                "garmin/authcallback",
                new ArrayList<String>() {{
                    // Passed to OAuth1LoginActivity as one of its list parameters.
                    this.add("sso.garmin.com/sso/socialSignIn/setEmailAddress");
                }});

        Intent i = OAuth1LoginActivity.Launcher.createIntent(getActivity(), params);
        getActivity().startActivityWithCallback(i, new CoreBaseActivity.ActivityResultCallback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    OAuth1LoginActivity.OAuth1Result result = OAuth1LoginActivity.Launcher.parseResult(data);

                    // create link
                    HealthServiceLink link = new HealthServiceLink();
                    link.id = "GarminConnect";
                    // Stores the token secret and user access token returned by the OAuth1 login,
                    // not the consumer credentials.
                    link.properties.put("TokenSecret", result.getTokenSecret());
                    link.properties.put("UserAccessToken", result.getUserAccessToken());

                    new CreateServiceLink(link).callAsync(getActivity(), new ApiTask.ResultCallback<SaveInfo>() {
                        @Override
                        public boolean handleError(int httpStatusCode, String error, Exception exception) {
                            showLinkFailure(() -> linkGarminConnect());
                            reloadLinkStatus();
                            return true;
                        }

                        @Override
                        public void onSuccess(SaveInfo response) {
                            getActivity().markRecreatedInstances();
                            reloadLinkStatus();
                        }
                    });
                } else {
                    // uncheck checkbox
                    UIHealthServiceComponent.HealthServiceRowHolder row = serviceRows.get("GarminConnect");
                    getView().setItemChecked(row, false);
                    showLinkFailure(() -> linkGarminConnect());
                }
            }
        });
    }

    /**
     * Sends a remove request whose link id is providerId and whose properties map is the service's
     * own map itself, not a copy. An id missing from services makes service null and throws here.
     */
    private void unlinkService(String providerId) {
        HealthServiceInfo service = services.get(providerId);
        HealthServiceLink link = new HealthServiceLink();
        link.id = providerId;
        link.properties = service.properties;

        new RemoveServiceLink(link).callAsync(getActivity(), new ApiTask.ResultCallback<SaveInfo>() {
            @Override
            public boolean handleError(int httpStatusCode, String error, Exception exception) {
                showUnlinkFailure(() -> unlinkService(providerId));
                reloadLinkStatus();
                return true;
            }

            @Override
            public void onSuccess(SaveInfo response) {
                // On success, the background step in refreshConfigThen finishes before the marking
                // and the reload run.
                refreshConfigThen(this::reloadAfterSuccess);
            }

            private void reloadAfterSuccess() {
                getActivity().markRecreatedInstances();
                reloadLinkStatus();
            }
        });
    }

    /**
     * A null result adds nothing; reloadLinkStatus then shows the "no services" state if nothing
     * was loaded earlier.
     */
    private void onServicesLoaded(List<HealthServiceInfo> result) {
        if (result != null) {
            for (HealthServiceInfo service : result) {
                services.put(service.id, service);
            }
        }

        reloadLinkStatus();
    }

    @SuppressLint("StaticFieldLeak")
    private void refreshConfigThen(Runnable action) {
        new BaseAsyncTask<Void, Void, Void>(getActivity()) {
            @Override
            protected Void doInBackgroundImpl(Void[] params) {
                CoreApplication.getInstance().isStandalone();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                action.run();
            }
        }.execute();
    }

    /**
     * The dialog's Retry calls back into the supplied link method, so each press starts a new
     * attempt; Cancel just dismisses the dialog.
     */
    private void showLinkFailure(Runnable retry) {
        (new AlertDialog.Builder(getActivity())).setMessage("Unable to Link Account").setPositiveButton("Retry", (dialog, which) -> retry.run()).setNegativeButton("Cancel", null).show();
    }

    private void showUnlinkFailure(Runnable retry) {
        (new AlertDialog.Builder(getActivity())).setMessage("Unable to Unlink Account").setPositiveButton("Retry", (dialog, which) -> retry.run()).setNegativeButton("Cancel", null).show();
    }

    /**
     * With no services it shows the empty state and returns without asking for links. Otherwise it
     * fetches the links and redraws every row.
     */
    private void reloadLinkStatus() {
        UIHealthServiceComponent view = getView();
        if(services.isEmpty()) {
            view.setNoHealthServiceVisible(true);
            return;
        }

        CoreBaseActivity activity = getActivity();
        view.setNoHealthServiceVisible(false);
        links.clear();
        new GetServiceLinks().callAsync(activity, new ApiTask.ResultCallback<List<HealthServiceLink>>() {
            @Override
            public void onSuccess(List<HealthServiceLink> result) {
                // The loading dialog is opened and dismissed within this same synchronous block.
                activity.showLoadingDialog();
                UIHealthServiceComponent view = getView();
                for (HealthServiceLink link : result) {
                    links.put(link.id, link);
                }

                // Clears rows and holders together so serviceRows never refers to rows that are
                // gone.
                view.clearServices();
                serviceRows.clear();

                // Row order follows HashMap iteration over services, not the order the server
                // returned them in.
                for (HealthServiceInfo service : services.values()) {
                    boolean isLinked = links.containsKey(service.id);
                    // Passes 1 for a linked service and 0 for an unlinked one, based on the fresh
                    // link ids.
                    UIHealthServiceComponent.HealthServiceRowHolder row = view.addService(service.id, service.name, service.properties.get("LogoUrl"), isLinked ? 1 : 0);
                    serviceRows.put(service.id, row);
                }
                // Enabled only when at least one account is linked; e.g. two services with one
                // link gives true.
                view.setUnlinkButtonEnable(!links.isEmpty());
                activity.dismissProgressDialog();
            }
        });
    }

    @Override
    public void onServiceSelected(String serviceId, String serviceName) {
        try {
            if(!links.containsKey(serviceId)) {
                // link the service
                switch (serviceId) {
                    case "Fitbit":
                        linkFitbit();
                        break;
                    case "GarminConnect":
                        linkGarminConnect();
                        break;
                    default:
                        // Ids with no login flow are only logged, and nothing happens on screen.
                        LogUtil.error(HealthServiceComponentController.class, "not implemented: " + serviceId);
                        break;
                }
            } else {
                // unlink the service

                // show confirm dialog
                DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Unlink starts the removal. Cancel sets the row checked again, because
                        // the account stays linked.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            unlinkService(serviceId);
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {

                            // reset checkbox
                            UIHealthServiceComponent.HealthServiceRowHolder row = serviceRows.get(serviceId);
                            getView().setItemChecked(row, true);
                        }
                    }
                };

                (new AlertDialog.Builder(getActivity()))
                        .setTitle(String.format(Locale.UK, "Unlink %s health services?", serviceName))
                        .setMessage(String.format(Locale.UK, "Data from %s will no longer be visible in %s.", serviceName, appLabel))
                        .setNegativeButton("Cancel", confirmListener)
                        .setPositiveButton("Unlink", confirmListener)
                        .show();
            }
        } catch (Exception ex) {
            LogUtil.logException(this, ex);
        }
    }

    /**
     * The row's disconnect button: the same confirmation and unlink as tapping a linked row.
     */
    @Override
    public void onServiceUnlinked(String serviceId) {
        HealthServiceInfo service = services.get(serviceId);
        // Falls back to the id as the display name when the service is not in services.
        onServiceSelected(serviceId, service != null ? service.name : serviceId);
    }

    /**
     * Opens the provider's public home page by service id; an unknown id is only logged.
     */
    public void onWebSiteSelected(String serviceName) {

        switch (serviceName) {
            case "Fitbit":
                CoreApplication.getInstance().getActivityNavigator().openUrl(getActivity(), "https://www.fitbit.com", true);
                break;
            case "GarminConnect":
                CoreApplication.getInstance().getActivityNavigator().openUrl(getActivity(), "https://www.garmin.com", true);
                break;
            default:
                LogUtil.error(HealthServiceComponentController.class, "onWebSiteSelected not implemented: " + serviceName);
                break;
        }
    }

    @Override
    public void onUnlinkClicked() {

        (new AlertDialog.Builder(getActivity()))
            .setTitle("Unlink all health services?")
            .setMessage(String.format(Locale.UK, "Data from your health services will no longer be visible in %s.", appLabel))
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Unlink", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Each unlinkService call only starts a request, and none of them changes
                    // links before this loop ends.
                    for (HealthServiceLink link : links.values()) {
                        unlinkService(link.id);
                    }
                }
            })
            .show();
    }

    @Override
    protected void onRender(Bundle retainedData, boolean isFirst) {
        // The superclass render runs first, then the listener is set before the request, so the
        // rows built later already report to this controller.
        super.onRender(retainedData, isFirst);
        this.appLabel = getActivity().getResources().getString(getActivity().getApplicationInfo().labelRes);
        getView().setEventListener(this);
        new GetConfiguredHealthServices().callAsync(getActivity(), new ApiTask.ResultCallback<List<HealthServiceInfo>>() {
            @Override
            public boolean handleError(int httpStatusCode, String error, Exception exception) {
                // A failed load shows the empty state and is reported as handled; the link fetch
                // is skipped.
                getView().setNoHealthServiceVisible(true);
                return true;
            }
            @Override
            public void onSuccess(List<HealthServiceInfo> result) {
                onServicesLoaded(result);
            }
        });
    }

    @Override
    public ZIndexComponentLayout.LayoutParams createLayoutParams() {
        ZIndexComponentLayout.LayoutParams lp = super.createLayoutParams();
        lp.width = ZIndexComponentLayout.LayoutParams.MATCH_PARENT;
        lp.height = ZIndexComponentLayout.LayoutParams.WRAP_CONTENT;
        return lp;
    }
}
